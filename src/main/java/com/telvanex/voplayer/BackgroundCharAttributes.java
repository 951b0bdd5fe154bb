package com.telvanex.voplayer;

/**
 * Represents the attributes of the background of char.<br>
 */
public final class BackgroundCharAttributes extends CharAttributes {

	/**
	 * Transparency. Range: 0 to 255 inclusive.<br>
	 * 0 is fully opaque and 255 is fully transparent.<br>
	 */
	private char transparencyLevel;

	/**
	 * Creates a new instance of BackgroundCharAttributes.
	 * @param displayMode
	 * @param color
	 * @param transparency
	 */
	public BackgroundCharAttributes(byte displayMode, int color,
			char transparency) {
		super(displayMode, color);
		this.transparencyLevel = transparency;
	}

	@Override
	public final int getColor() {
		return super.getColor();
	}

	@Override
	public final byte getDisplayMode() {
		return super.getDisplayMode();
	}

	/**
	 * Gets the transparency level of background.<br>
	 * Range: 0 to 255 inclusive.<br>
	 * 0 is fully opaque and 255 is fully transparent.<br>
	 * @return the transparency level
	 */
	public final char getTransparencyLevel() {
		return transparencyLevel;
	}
}
