package it.mediaset.premiumplay.download;

/**
 * A enumerator that define the reasons of a download error
 */
public enum DownloadError {
	/**
	 * NO_ERROR means no failure; each other value names one failure reason.
	 */
	NO_ERROR,  TIMED_OUT, CONTENT_URL_IS_NOT_VALID, NO_NETWORK, NOT_ENOUGH_SPACE, UNKNOWN_ERROR
}
