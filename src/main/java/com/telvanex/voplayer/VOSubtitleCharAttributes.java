package com.telvanex.voplayer;

/**
 * Attributes of one character of a CEA-608 subtitle: its foreground and its background.<br>
 */
public final class VOSubtitleCharAttributes {

	private ForegroundCharAttributes foreground;

	private BackgroundCharAttributes background;

	/**
	 * Creates a new instance of VOSubtitleCharAttributes.
	 * @param foreground
	 * @param background
	 */
	public VOSubtitleCharAttributes(ForegroundCharAttributes foreground, BackgroundCharAttributes background) {
		this.foreground = foreground;
		this.background = background;
	}

	public byte getForegroundDisplayMode() {
		return foreground.getDisplayMode();
	}

	public int getForegroundColor() {
		return foreground.getColor();
	}

	/**
	 * Font style bit flags: 1 underline, 2 italic, 4 bold, 8 strikethrough.
	 */
	public byte getForegroundFontStyle() {
		return foreground.getFontStyle();
	}

	public byte getBackgoundDisplayMode() {
		return background.getDisplayMode();
	}

	public int getBackgoundColor() {
		return background.getColor();
	}

	/**
	 * Range: 0 (opaque) to 255 (transparent).
	 */
	public char getBackgoundTransparencyLevel() {
		return background.getTransparencyLevel();
	}
}
