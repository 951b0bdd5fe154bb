package com.telvanex.voplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renders text, WebVTT, TTML and SMPTE subtitle cues as HTML. Each cue is kept under the uid the
 * player gave it until removeSubtitle(uid) or clearSubtitles(); every change reloads the page.
 */
@SuppressLint("ViewConstructor")
final class VOSubtitleWebView extends WebView {

	private static final Pattern TTS_ATTRIBUTE = Pattern.compile("tts:([A-Za-z]+)=\\\\?\"([^\"\\\\]*)\\\\?\"");

	private final Map<Integer, String> cues = new LinkedHashMap<Integer, String>();
	private String customCss = null;
	private boolean onTop = false;
	private int viewportTop = 0;
	private int viewportLeft = 0;

	public VOSubtitleWebView(Context context) {
		super(context);
	}

	/**
	 * Shows a cue (html, inline style and CSS classes of the rendered subtitle).
	 */
	protected final void showSubtitle(int uid, SubtitleFormatter.RenderedSubtitle rs) {
		showStyledSubtitle(uid, rs, null);
	}

	/**
	 * Shows a TTML cue; the tts: attributes of the styling XML are applied to it as CSS.
	 */
	protected final void showStyledSubtitle(int uid, SubtitleFormatter.RenderedSubtitle rs, String ttmlXml) {
		if (rs == null)
			return;
		StringBuilder style = new StringBuilder(rs.style == null ? "" : rs.style);
		if (ttmlXml != null) {
			Matcher m = TTS_ATTRIBUTE.matcher(ttmlXml);
			while (m.find()) {
				String property = cssProperty(m.group(1));
				if (property != null)
					style.append(property).append(": ").append(m.group(2)).append("; ");
			}
		}
		String cue = "<div class=\"cue " + (rs.cssClass == null ? "" : rs.cssClass) + "\" style=\"" + style + "\">"
				+ (rs.html == null ? "" : rs.html) + "</div>";
		synchronized (cues) {
			cues.put(uid, cue);
		}
		rerender();
	}

	protected final void removeSubtitle(int uid) {
		synchronized (cues) {
			if (cues.remove(uid) == null)
				return;
		}
		rerender();
	}

	protected final void clearSubtitles() {
		synchronized (cues) {
			cues.clear();
		}
		rerender();
	}

	protected final void setCustomCss(String css) {
		customCss = css;
		rerender();
	}

	/**
	 * Moves the cues to the top of the view (while the player controls cover the bottom).
	 */
	protected final void setOnTop(boolean top) {
		if (onTop != top) {
			onTop = top;
			rerender();
		}
	}

	protected final void setViewport(int top, int left) {
		viewportTop = top;
		viewportLeft = left;
		rerender();
	}

	private static String cssProperty(String ttsName) {
		if ("color".equals(ttsName))
			return "color";
		if ("backgroundColor".equals(ttsName))
			return "background-color";
		if ("fontSize".equals(ttsName))
			return "font-size";
		if ("fontFamily".equals(ttsName))
			return "font-family";
		if ("fontStyle".equals(ttsName))
			return "font-style";
		if ("fontWeight".equals(ttsName))
			return "font-weight";
		if ("textAlign".equals(ttsName))
			return "text-align";
		if ("textDecoration".equals(ttsName))
			return "text-decoration";
		return null;
	}

	private void rerender() {
		StringBuilder page = new StringBuilder();
		page.append("<html><head><meta charset=\"utf-8\"><style>")
				.append("html, body { margin: 0; padding: 0; background: transparent; overflow: hidden; } ")
				.append("#subtitles { position: absolute; top: ").append(viewportTop).append("px; left: ")
				.append(viewportLeft).append("px; right: 0; bottom: 0; } ")
				.append(".cue { position: absolute; color: white; text-align: center; } ")
				.append(".top .cue { top: 0 !important; bottom: auto !important; } ");
		if (customCss != null)
			page.append(customCss);
		page.append("</style></head><body><div id=\"subtitles\"").append(onTop ? " class=\"top\"" : "").append(">");
		synchronized (cues) {
			for (String cue : cues.values())
				page.append(cue);
		}
		page.append("</div></body></html>");
		loadDataWithBaseURL(null, page.toString(), "text/html", "utf-8", null);
	}
}
