/*
 * Record of one downloaded media fragment: its URL, downloaded size, download duration, fragment
 * duration and bitrate, set once by the constructor and only read back through getters.
 */
package com.telvanex.voplayer;

public class VODownloadedFragment {
	private String mUrl = null;
	private int mDownloadSize;
	private int mDownloadDuration;
	private int mFragmentDuration;
	private int mBitrate;
	
	/**
	 * Values are stored as passed, with no checks on sign or range.
	 */
	public VODownloadedFragment(String url, int size,
			int download_duration, int fragment_duration, int bitrate) {
		
		mUrl = url;
		mDownloadSize = size;
		mDownloadDuration = download_duration;
		mFragmentDuration = fragment_duration;
		mBitrate = bitrate;
	}
	
	public int getBitrate() {
		return mBitrate;
	}

	public int getDownloadDuration() {
		return mDownloadDuration;
	}
	
	public int getDownloadSize() {
		return mDownloadSize;
	}
	
	public int getFragmentDuration() {
		return mFragmentDuration;
	}
	
	public String getUrl() {
		return mUrl;
	}
}
