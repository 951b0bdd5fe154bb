/*
 * Holds everything the app keeps about one downloaded or downloading content item, filled in
 * through plain setters and read back through getters. Two separate state fields sit side by side:
 * state is the app's own DownloadState, and status is the download manager's DOWNLOAD_STATES. Only
 * state, the licence flag and the expired flag decide isLocallyVisible. Every non-transient field,
 * VideoData included, must itself be serializable, or Java serialization of the container fails
 * with NotSerializableException.
 */
package it.mediaset.premiumplay.data.model;

import com.lantanor.downloadmanager.frontend.TVCDownloadManager.DOWNLOAD_STATES;
import it.mediaset.premiumplay.download.DownloadState;

import java.io.Serializable;

/**
 * A downloaded (or downloading) content item as stored on the device: its data, local URL,
 * subtitles, progress, state and licence. Stored Java-serialized, so it must stay Serializable.
 */
public class VideoContainer implements Serializable {

	/**
	 * Java serialization compares this id when reading. Changing it makes containers already
	 * stored on the device fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private VideoData videoData;
	private String titoloContenuto;
	private String url;
	private long duration;
	private String[] subtitles;
	private String subtitleUrl;
	private String pathForTs;
	private int downloadPercentage;
	private int bookmark;
	private float sizeOfDownloadedContent;
	/**
	 * Boxed, so it stays null until a licence end time is set, and toString then prints "null".
	 */
	private Long licenseEndTime;
	private boolean licenseDownloaded;
	private boolean expired;
	private boolean alreadyPlayed;
	/**
	 * The app-side download state; isLocallyVisible requires it to be COMPLETED.
	 */
	private DownloadState state;
	/**
	 * The download manager's own state, kept apart from state and not consulted by
	 * isLocallyVisible.
	 */
	private DOWNLOAD_STATES status;

	public VideoData getVideoData() {
		return videoData;
	}

	public void setVideoData(VideoData videoData) {
		this.videoData = videoData;
	}

	public void setTitoloContenuto(String titoloContenuto) {
		this.titoloContenuto = titoloContenuto;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String[] getSubtitles() {
		return subtitles;
	}

	public void setSubtitles(String[] subtitles) {
		this.subtitles = subtitles;
	}

	public String getSubtitleUrl() {
		return subtitleUrl;
	}

	public void setSubtitleUrl(String subtitleUrl) {
		this.subtitleUrl = subtitleUrl;
	}

	public void setPathForTs(String pathForTs) {
		this.pathForTs = pathForTs;
	}

	public int getDownloadPercentage() {
		return downloadPercentage;
	}

	public void setDownloadPercentage(int downloadPercentage) {
		this.downloadPercentage = downloadPercentage;
	}

	public int getBookmark() {
		return bookmark;
	}

	public void setBookmark(int bookmark) {
		this.bookmark = bookmark;
	}

	public float getSizeOfDownloadedContent() {
		return sizeOfDownloadedContent;
	}

	public void setSizeOfDownloadedContent(float sizeOfDownloadedContent) {
		this.sizeOfDownloadedContent = sizeOfDownloadedContent;
	}

	public Long getLicenseEndTime() {
		return licenseEndTime;
	}

	public void setLicenseEndTime(Long licenseEndTime) {
		this.licenseEndTime = licenseEndTime;
	}

	public boolean isLicenseDownloaded() {
		return licenseDownloaded;
	}

	public void setLicenseDownloaded(boolean licenseDownloaded) {
		this.licenseDownloaded = licenseDownloaded;
	}

	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	public boolean isAlreadyPlayed() {
		return alreadyPlayed;
	}

	public DownloadState getState() {
		return state;
	}

	public void setState(DownloadState state) {
		this.state = state;
	}

	public DOWNLOAD_STATES getStatus() {
		return status;
	}

	public void setStatus(DOWNLOAD_STATES status) {
		this.status = status;
	}

	/**
	 * Takes no argument and only ever sets the flag to true; nothing in this class sets it back to
	 * false.
	 */
	public void setAlreadyPlayed() {
		this.alreadyPlayed = true;
	}

	/**
	 * A stored download can be played offline once it is complete, its licence is on the device and
	 * it has not expired.
	 */
	public boolean isLocallyVisible() {
		// downloadPercentage is not consulted. A container at 100 percent whose state is not yet
		// COMPLETED is not visible, and neither is a COMPLETED one with expired set to true.
		return state == DownloadState.COMPLETED && licenseDownloaded && !expired;
	}

	@Override
	public String toString() {
		// Lists only the download-related fields; video data, subtitles and bookmark are left out.
		return "VideoContainer [url=" + url + ", state=" + state + ", status=" + status + ", downloadPercentage="
				+ downloadPercentage + ", licenseEndTime=" + licenseEndTime + ", expired=" + expired + "]";
	}

}
