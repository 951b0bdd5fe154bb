package com.telvanex.voplayer;

import com.telvanex.common.VOLogger;

/** Intermediate class for a 360 capable media player (incl. 360 view control) */
public class VOFlat360Manager {
	/**
	 * The getters return the last values accepted by the setters, not values read back from the
	 * player.
	 */
	private float aspectRatio;
	private boolean enabled;
	private VOPlayer mediaPlayer;
	String logTag;
	private int zoom;

	protected VOFlat360Manager(VOPlayer aMediaPlayer) {
		mediaPlayer = aMediaPlayer;
		enabled = false;
		zoom = 70;
		aspectRatio = 1.0f;
		logTag = VOFlat360Manager.class.getSimpleName();
	}

	/**
	 * Setter method for the media player
	 */
	protected final void setMediaPlayer(VOPlayer aMediaPlayer) {
		mediaPlayer = aMediaPlayer;
	}
	
	/** 360 aspect ratio. Default value: 1.0. The aspect ratio allows creating a non-squeezed view. */
	public float getAspectRatio() {
		return aspectRatio;
	}

	/** 360 zoom level ("field of view"). Default value: 70. */
	public int getZoom() {
		return zoom;
	}
	
	/** 360 effect enabled status */
	public boolean isEnabled() {
		return enabled;
	}
	
	/** 360 aspect ratio setter method. The aspect ratio allows creating a non-squeezed view. */
	public void setAspectRatio(float aAspectRatio) {
		// Without a player, including after setMediaPlayer(null), each setter only logs and the
		// stored value stays unchanged.
		if (mediaPlayer == null) {
			VOLogger.e(logTag, "VOFlat360Manager.setAspectRatio: mMediaPlayer != NULL");
		}
		else {
			aspectRatio = aAspectRatio;
			mediaPlayer.SqNfMPGDFGDHDZARDDEOUA12303j(aspectRatio);
		}
	}
	
	/** 360 effect enabled (true) or disabled (false) */
	public void setEnabled(boolean aEnable) {
		if (mediaPlayer == null) {
			VOLogger.e(logTag, "VOFlat360Manager.setEnabled: mMediaPlayer != NULL");
		}
		else {
			// The player is called before enabled is updated, so enabled keeps its old value if
			// that call throws.
			mediaPlayer.SqNfMPGDFGDHDZARDDEOUA12303h(aEnable);
			enabled = aEnable;
		}
	}
	
	/** 360 head position (in floats). */
	public void setHeadPosition(float ax, float ay, float az) {
		// The head position is passed on without being stored, so there is no getter for it.
		if (mediaPlayer == null) {
			VOLogger.e(logTag, "VOFlat360Manager.setHeadPosition: mMediaPlayer != NULL");
		}
		else {
			mediaPlayer.SqNfMPGDFGDHDZARDDEOUA12303k(ax, ay, az);
		}
	}
	
	/** 360 zoom level setter method. */
	public void setZoom(int aZoom) {
		if (mediaPlayer == null) {
			VOLogger.e(logTag, "VOFlat360Manager.setZoom: mMediaPlayer != NULL");
		}
		else {
			zoom = aZoom;
			mediaPlayer.SqNfMPGDFGDHDZARDDEOUA12303i(zoom);
		}
	}

}
