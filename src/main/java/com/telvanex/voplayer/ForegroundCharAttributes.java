package com.telvanex.voplayer;

/**
 * Foreground char attributes.<br>
 */
public final class ForegroundCharAttributes extends CharAttributes {

	/**
	 * Font style bit flags.
	 */
	private byte fontStyle;

	/**
	 * Creates a new instance of {@link ForegroundCharAttributes}.
	 * @param displayMode
	 * @param color
	 * @param fontStyle
	 */
	public ForegroundCharAttributes(byte displayMode, int color, byte fontStyle) {
		super(displayMode, color);
		this.fontStyle = fontStyle;
	}

	/**
	 * Gets the foreground color
	 * @return the color
	 */
	@Override
	public final int getColor() {
		return super.getColor();
	}

	/**
	 * Gets the foreground display mode
	 * @return the display mode
	 */
	@Override
	public final byte getDisplayMode() {
		return super.getDisplayMode();
	}

	/**
	 * Gets the font style<br>
	 * Font style bit flags.
	 * @return the font style
	 */
	public final byte getFontStyle() {
		return this.fontStyle;
	}
}
