/*
 * Holds a secondary content URL, its start position in the primary content and a persistence flag,
 * set only by the constructor and read through getters.
 */
package com.telvanex.voplayer;

public class VOSecondaryContent {
	private String 	mUrl 							= null; 
	private int 	mStartPositionInPrimary 		= -1;
	private boolean	mbPersistent					= false;
	
	public VOSecondaryContent(String url, int startPositionInPrimary, boolean persistent) 
	{
		mUrl = url;
		mStartPositionInPrimary = startPositionInPrimary;
		mbPersistent = persistent;

	}

	public int getStartPositionInPrimary() {
		return mStartPositionInPrimary;
	}

	public String getUrl() {
		return mUrl;
	}
	
	public boolean isPersistent() {
		return mbPersistent;
	}
}
