package com.telvanex.voplayer;

/**
 * Common attributes of a subtitle character part (foreground or background): display mode and
 * RGB color.<br>
 */
public class CharAttributes {

	/**
	 * Display mode. 0 is transparent, 1 is solid, other values are translucent.<br>
	 */
	private byte displayMode;

	/**
	 * RGB color, 0x00RRGGBB.<br>
	 */
	private int color;

	/**
	 * Creates a new instance of CharAttributes.
	 * @param displayMode
	 * @param color
	 */
	public CharAttributes(byte displayMode, int color) {
		this.displayMode = displayMode;
		this.color = color;
	}

	/**
	 * Gets the color
	 * @return the RGB color
	 */
	public int getColor() {
		return color;
	}

	/**
	 * Gets the display mode
	 * @return the display mode
	 */
	public byte getDisplayMode() {
		return displayMode;
	}
}
