package it.mediaset.premiumplay.download;

/**
 * A interface that defines a data provider.
 */
public interface DataProvider {

	/**
	 * Get the optimal downlaod bitrate.
	 * 
	 * @return the download bitrate
	 */
	public int getPreferredBitrate();

	/**
	 * Get the Download Stopped By User.
	 * @return boolean.
	 */
	public boolean isStoppedByUser();

	/**
	 * Set the Download Stopped By User.
	 * @param stoppedByUser boolean.
	 */
	public void setStoppedByUser(boolean stoppedByUser);

	/**
	 * Get the notify period.
	 * @return the notify period.
	 */
	public int getNotifyPeriod();

	/**
	 * Whether downloading over mobile network is allowed.
	 * @return boolean.
	 */
	public boolean isMobileDownloadAllowed();

	/**
	 * Get the cookies from the user's data.
	 * 
	 * @return hte cookies as String array
	 */
	public String[] getCookies();

	/**
	 * Whether downloads resume automatically.
	 * 
	 * @return boolean.
	 */
	public boolean isAutoResume();



}
