/*
 * Turns subtitles into HTML fragments with inline CSS for WebVTT, SMPTE images, TTML and other
 * text, or into styled spannable text set directly on a TextView for CEA-608. toRenderedSubtitle
 * chooses the path from the subtitle type number, and buildSmpteHtml pulls a base64 PNG payload
 * and region geometry from the raw text. renderCea608 walks the characters and their attributes in
 * step and uses ColorSpanFactory for background colours. All members are static and hold no state
 * between calls.
 */
package com.telvanex.voplayer;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.telvanex.common.VOLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SubtitleFormatter {

	/**
	 * Represents a SMPTE region
	 *
	 */
	private static final class SmpteRegion {
		/**
		 * As assigned in buildSmpteHtml, cssClass holds the width, region the height, style the
		 * left edge and html the top edge; "-1" marks a value that was not found.
		 */
		String html;
		String style;
		String region;
		String cssClass;

		private SmpteRegion() {
			this.html = "-1";
			this.style = "-1";
			this.cssClass = "-1";
			this.region = "-1";
		}
	}

	/**
	 * Each coordinate is digits and dots followed by % or px; groups 1 and 3 hold the two values
	 * with their units.
	 */
	private static final Pattern ORIGIN_PATTERN = Pattern.compile(
			"tts:origin=\"([0.-9.]+(%|px)) ([0.-9.]+(%|px))\"",
			Pattern.DOTALL);
	private static final Pattern EXTENT_PATTERN = Pattern.compile(
			"tts:extent=\"([0.-9.]+(%|px)) ([0.-9.]+(%|px))\"",
			Pattern.DOTALL);

	/**
	 * Creates a {@link RenderedSubtitle} from {@link VOSubtitle}
	 *
	 * @param subtitle
	 *            Subtitle to be converted in to {@link RenderedSubtitle}
	 * @return {@link RenderedSubtitle}
	 */
	protected static RenderedSubtitle toRenderedSubtitle(VOSubtitle subtitle) {

		RenderedSubtitle renderedSubtitle = null;

		// A null subtitle yields null.
		if (subtitle != null) {
			switch (subtitle.getType()) {
			case 3: // WebVTT

				renderedSubtitle = new RenderedSubtitle();
                renderedSubtitle.html = "<div class ='text-sub text-webvtt'>" + subtitle.getTextHtml() + "</div>";

				VOSubtitleSettingsAttributes cueAttributes = subtitle
						.getSettingsAttributes();

				String cueSizeAndPositionStyle;

                // The width is clipped so the cue ends at 100%; e.g. position 70 and size 50 give
                // 120, so the width becomes 30%. A size of exactly 100 is never clipped.
                if (cueAttributes.getSize() != 100 && cueAttributes.getPosition() + cueAttributes.getSize() > 100)
                    cueSizeAndPositionStyle = "width: " + (100 - cueAttributes.getPosition()) + "%; ";
                else
                    cueSizeAndPositionStyle = "width: " + cueAttributes.getSize() + "%; ";
				
				
				// A left offset is written only for cues narrower than 100%.
				if (cueAttributes.getSize() < 100)
					cueSizeAndPositionStyle += "left: "
							+ cueAttributes.getPosition() + "%; ";

				String cuePositionStyle;

				if (cueAttributes.getSnapToLine() == false) {
					if (cueAttributes.getLine() < 50) {
						cuePositionStyle = cueSizeAndPositionStyle + 
								"top: " + cueAttributes.getLine() + "%; " +
								"bottom: auto; ";

					} else {
						cuePositionStyle = cueSizeAndPositionStyle + 
								"bottom: " + (100 - cueAttributes.getLine()) + "%; ";

					}
				} else {
					cuePositionStyle = cueSizeAndPositionStyle + 
							"top: auto; " + 
							"bottom: 0px; ";
				}

				// Align types 0 and 3 go left and 2 and 4 go right; any other type adds nothing,
				// leaving the CSS default.
				switch (cueAttributes.getAlignType()) {
				case 0:
				case 3:
					cuePositionStyle += "text-align: left; ";
					cuePositionStyle += "justify-content: flex-start";
					break;
				case 2:
				case 4:
					cuePositionStyle += "text-align: right; ";
					cuePositionStyle += "justify-content: flex-end";
					break;
				default:
					break;
				}

				renderedSubtitle.style = cuePositionStyle;
				renderedSubtitle.cssClass = "";
				break;
			case 4: // SMPTE image
				renderedSubtitle = buildSmpteHtml(subtitle);
				break;
			case 6: // TTML, possibly carrying a SMPTE image

				// Only the presence of this tag decides between image output and plain TTML text.
				if (subtitle.getText().contains("<smpte:image")) {

					renderedSubtitle = buildSmpteHtml(subtitle);
				} else {

					renderedSubtitle = new RenderedSubtitle();
					renderedSubtitle.html = subtitle.getText();
					renderedSubtitle.style = "";
					renderedSubtitle.cssClass = "text-sub text-ttml";
				}
				break;
			default:

                renderedSubtitle = new RenderedSubtitle();
                renderedSubtitle.html = subtitle.getTextHtml();
                // Any other type is shown centred and full width at the bottom.
                renderedSubtitle.style = "text-align:center;" +
                        "top:auto;" +
                        "bottom:0px;" +
                        "width:100%;";
                renderedSubtitle.cssClass = "text-sub text-srt";
			}
		}

		return renderedSubtitle;
	}

	/**
	 * Represents a transformed subtitle
	 */
	protected final static class RenderedSubtitle {
		public String html;
		public String style;
		public String cssClass = "";
	}

	/**
	 * Renders a CEA608 {@link VOSubtitle} into a TextView.
	 *
	 * @param subtitle
	 *            CEA608 {@link VOSubtitle} to be rendered
	 * @param textView
	 *            TextView in which the subtitle will be rendered
	 */
	protected static void renderCea608(VOSubtitle subtitle, TextView textView) {
		// A null subtitle leaves the view untouched, while null text or a non-CEA608 type clears
		// it.
		if (subtitle != null) {
			String text = subtitle.getTextPlanned();
			if (text != null) {
				// CEA608
				if (2 == subtitle.getType()) {
					VOSubtitleCharAttributes[] arrayAttributes = subtitle
							.getCharArrayAttributes();

					SpannableString spannableString = new SpannableString(text);

					int index = 0;
					// i indexes the text and index indexes the attributes; whitespace control
					// characters such as a newline take no attribute entry, so for "AB\nC" the
					// entries 0, 1 and 2 go to A, B and C. Characters beyond the last entry get no
					// span.
					for (int i = 0; i < text.length(); i++) {
						// skip whitespace control characters
						if (!((Character.isWhitespace(text.charAt(i)))
								&& (Character.getType(text.charAt(i)) == Character.CONTROL))) {
							if (arrayAttributes != null) {
								if (index < arrayAttributes.length) {
									// set foreground display mode
									byte fgDisplayMode = arrayAttributes[index]
											.getForegroundDisplayMode();
									int fgColor = arrayAttributes[index]
											.getForegroundColor();

									// Only the RGB bytes are kept; alpha comes from the display
									// mode below.
									int fgRed = ((fgColor & 0x00ff0000) >> 16);
									int fgGreen = ((fgColor & 0x0000ff00) >> 8);
									int fgBlue = ((fgColor & 0x000000ff) >> 0);

									int fgDisplayColor;

									// Mode 1 is opaque, mode 0 is fully transparent (alpha 0), and
									// any other mode gives half alpha (128).
									switch (fgDisplayMode) {
									case 1:
										fgDisplayColor = Color.argb(255,
												fgRed, fgGreen, fgBlue);
										break;
									case 0:
										fgDisplayColor = Color.argb(0, fgRed,
												fgGreen, fgBlue);
										break;
									default:
										fgDisplayColor = Color.argb(128, fgRed,
												fgGreen, fgBlue);
										break;
									}

									spannableString.setSpan(
											new ForegroundColorSpan(
													fgDisplayColor), i, i + 1,
											Spanned.SPAN_COMPOSING);

									// set foreground font style
									int fontStyle;
									byte fontStyleAttribute;
									// Bit 4 adds BOLD (1) and bit 2 adds ITALIC (2), so both
									// together give 3, which is BOLD_ITALIC; bit 8 is
									// strikethrough and bit 1 is underline.
									fontStyle = Typeface.NORMAL;
									fontStyleAttribute = arrayAttributes[index]
											.getForegroundFontStyle();
									if ((fontStyleAttribute & 4) == 4) {
										fontStyle += Typeface.BOLD;
									}
									if ((fontStyleAttribute & 2) == 2) {
										fontStyle += Typeface.ITALIC;
									}
									spannableString
											.setSpan(new StyleSpan(fontStyle),
													i, i + 1,
													Spanned.SPAN_COMPOSING);

									fontStyleAttribute = arrayAttributes[index]
											.getForegroundFontStyle();
									StrikethroughSpan strikethroughSpan = null;
									if ((fontStyleAttribute & 8) == 8) {
										strikethroughSpan = new StrikethroughSpan();
									}
									spannableString.setSpan(strikethroughSpan,
											i, i + 1,
											Spanned.SPAN_COMPOSING);

									fontStyleAttribute = arrayAttributes[index]
											.getForegroundFontStyle();
									UnderlineSpan underlineSpan = null;
									if ((fontStyleAttribute & 1) == 1) {
										underlineSpan = new UnderlineSpan();
									}
									spannableString.setSpan(underlineSpan, i,
											i + 1,
											Spanned.SPAN_COMPOSING);

									// extract background attributes
									byte bgDisplayMode = arrayAttributes[index]
											.getBackgoundDisplayMode();
									int bgColor = arrayAttributes[index]
											.getBackgoundColor();
									char bgTransparency = arrayAttributes[index]
											.getBackgoundTransparencyLevel();

									BackgroundColorSpan bgColorSpan = ColorSpanFactory
											.getRGBColorSpan(bgDisplayMode,
													bgColor, bgTransparency);

									spannableString.setSpan(bgColorSpan, i,
											i + 1,
											Spanned.SPAN_COMPOSING);
								}

							}
							index++;
						}
					}
					// Monospace type, a 1.3 horizontal stretch and no shadow apply to the whole
					// view, not per character.
					textView.setTypeface(Typeface.MONOSPACE);
					textView.setTextScaleX(1.3f);
					textView.setShadowLayer(0, 0, 0, 0);
					textView.setText(spannableString);
				} else {
					VOLogger.w("VOSubtitleFormatter",
							"Wrong type of subtitle, expected CEA608, got "
									+ subtitle.getType());
					textView.setText(null);
				}
			} else {
				textView.setText(null);
			}
		}
	}

	/**
	 * Builds the Html for a TT/SMPTE subtitle
	 *
	 * @param subtitle
	 *            The {@link VOSubtitle} describing the SMPTE subtitle
	 * @return {@link RenderedSubtitle}
	 */
	private static RenderedSubtitle buildSmpteHtml(VOSubtitle subtitle) {

        RenderedSubtitle renderedSubtitle = new RenderedSubtitle();
        renderedSubtitle.html = "";
        renderedSubtitle.style = "";
        renderedSubtitle.cssClass = "";

        Matcher m, m2;
		// The search text matches both base64 and Base64; the payload is the text after the next
		// '>' up to the following '<'. If either marker is missing, the result keeps empty html,
		// style and cssClass.
		int index = subtitle.getText().indexOf("ase64");
		if (index != -1) {
			String content = subtitle.getText().substring(index);

			index = content.indexOf(">");
			if (index != -1) {
				content = content.substring(index + 1);
				// The empty full-height inline-block span lets the image sit on the bottom line of
				// the div.
				renderedSubtitle.html = "<div>" + 
						"<span style=\"vertical-align:bottom; display:inline-block; height: 100%;\"></span>" + 
						"<img class=\"text-png\" src=\"data:image/png;base64,"
						+ content.split("<")[0] + "\"></div>";

				SmpteRegion region = new SmpteRegion();

				// The extent supplies width and height, and the origin supplies left and top; only
				// the first match of each is used.
				m = EXTENT_PATTERN.matcher(subtitle.getText());
				if (m.find()) {
					region.cssClass = m.group(1); // Width
					region.region = m.group(3); // Height
				}

				m2 = ORIGIN_PATTERN.matcher(subtitle.getText());
				if (m2.find()) {
					region.style = m2.group(1); // Left
					region.html = m2.group(3); // Top
				}

				// untouched values still reference the "-1" literal
				if (region.html == "-1" && region.style == "-1"
						&& region.cssClass == "-1" && region.region == "-1") {
                    // When neither pattern matched, the image is pinned to the bottom.
                    renderedSubtitle.style = "top: auto; " +
                            "bottom: 0px";
				} else {
					renderedSubtitle.style = "top: "
							+ region.html + "; left: " + region.style
							+ "; width: " + region.cssClass + "; height: "
							+ region.region;
				}
                renderedSubtitle.cssClass = "img-smpte";
			}
		}

		return renderedSubtitle;
	}

	/**
	 * Class responsible of creating TextView color spans
	 */
	private final static class ColorSpanFactory {

		/**
		 * Creates a new instance of ColorSpanFactory.
		 */
		private ColorSpanFactory() {
		}

		/**
		 * Returns a BackgroundColorSpan created from background char attributes.<br>
		 *
		 * @param backgroundMode
		 *            background display mode; bit 1 enables a solid background
		 * @param color
		 *            RGB color
		 * @param level
		 *            Transparency. Range: 0 to 255 inclusive.<br>
		 *            0 is fully opaque and 255 is fully transparent.<br>
		 *
		 * @return an instance of BackgroundColorSpan that represents the specified
		 *         color.
		 */
		public static BackgroundColorSpan getRGBColorSpan(byte backgroundMode,
				int color, char level) {
			// Alpha stays 0 unless bit 1 of the mode is set; then it is 255 minus the level
			// clamped to 255, so level 0 gives 255 (opaque) and level 64 gives 191.
			int colorAlpha = 0;

			if ((backgroundMode & 1) == 1) {
				// should be solid background
				colorAlpha = 0xff - ((0xff < level) ? 0xff : level);
			}

			// The RGB bytes are taken from the int and any alpha bits in the colour are ignored.
			int colorRed = ((color & 0x00ff0000) >> 16);
			int colorGreen = ((color & 0x0000ff00) >> 8);
			int colorBlue = ((color & 0x000000ff) >> 0);
			return new BackgroundColorSpan(Color.argb(colorAlpha, colorRed,
					colorGreen, colorBlue));
		}
	}
}
