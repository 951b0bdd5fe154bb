package com.telvanex.voplayer;

/**
 * Cue settings of a WebVTT or DVB subtitle.<br>
 * WebVTT: size, position and line in percent of the video, snap-to-line flag and alignment
 * (0 start, 1 middle, 2 end, 3 left, 4 right).<br>
 * DVB: the region of the image in pixels (X1, Y1) to (X2, Y2).
 */
public final class VOSubtitleSettingsAttributes {

	private int size;
	private int position;
	private boolean snapToLine;
	private int line;
	private int alignType;
	private int positionX1;
	private int positionX2;
	private int positionY1;
	private int positionY2;

	public VOSubtitleSettingsAttributes(int size, int position, boolean snapToLine, int line, int alignType,
			int positionX1, int positionY1, int positionX2, int positionY2) {
		this.size = size;
		this.position = position;
		this.snapToLine = snapToLine;
		this.line = line;
		this.alignType = alignType;
		this.positionX1 = positionX1;
		this.positionY1 = positionY1;
		this.positionX2 = positionX2;
		this.positionY2 = positionY2;
	}

	public int getSize() {
		return size;
	}

	public int getPosition() {
		return position;
	}

	public boolean getSnapToLine() {
		return snapToLine;
	}

	public int getLine() {
		return line;
	}

	public int getAlignType() {
		return alignType;
	}

	public int getPositionX1() {
		return positionX1;
	}

	public int getPositionX2() {
		return positionX2;
	}

	public int getPositionY1() {
		return positionY1;
	}

	public int getPositionY2() {
		return positionY2;
	}
}
