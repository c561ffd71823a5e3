package com.renvalor.util;

import org.jsoup.Jsoup;

/**
 * Text helpers of the report builders.
 */
public class TextUtil {

	/**
	 * The text with only the last occurrence of target replaced; unchanged when target is absent.
	 */
	public static String replaceLastStringOccurance(String text, String target, String replacement) {
		int index = text.lastIndexOf(target);
		if (index < 0) {
			return text;
		}
		return text.substring(0, index) + replacement + text.substring(index + target.length());
	}

	/**
	 * The text of an HTML fragment without its tags, entities decoded.
	 */
	public static String removeHTML(String html) {
		return Jsoup.parse(html).text();
	}

	/**
	 * The text with the characters that HTML treats as markup escaped.
	 */
	public static String encodeSpecialCharacters(String text) {
		StringBuilder encoded = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
				case '&': encoded.append("&amp;"); break;
				case '<': encoded.append("&lt;"); break;
				case '>': encoded.append("&gt;"); break;
				case '"': encoded.append("&quot;"); break;
				case '\'': encoded.append("&#39;"); break;
				default: encoded.append(c);
			}
		}
		return encoded.toString();
	}

	/**
	 * At most maxLength characters of the text; with addEllipsis, a cut text ends in "...".
	 */
	public static String trimStr(String text, int maxLength, Boolean addEllipsis) {
		if (text.length() <= maxLength) {
			return text;
		}
		return text.substring(0, maxLength) + (Boolean.TRUE.equals(addEllipsis) ? "..." : "");
	}
}
