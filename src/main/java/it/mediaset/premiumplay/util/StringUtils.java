package it.mediaset.premiumplay.util;

/**
 * String helpers for labels.
 */
public class StringUtils {

	/**
	 * Upper-cases the first letter of each word and lower-cases the rest: "FILM D'AZIONE" gives
	 * "Film D'azione". null is returned as is.
	 */
	public static String toTitleCase(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		boolean wordStart = true;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				wordStart = true;
				sb.append(c);
			} else if (wordStart) {
				sb.append(Character.toUpperCase(c));
				wordStart = false;
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}
}
