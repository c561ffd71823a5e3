package com.renvalor.util;

/**
 * Cutting a piece out of a text by its delimiters.
 */
public class StringParserUtil {

	/**
	 * The text before the first delimiter, or null when the delimiter is absent.
	 */
	public static String ploughFromStart(String text, String delimiter) {
		int index = text.indexOf(delimiter);
		return index < 0 ? null : text.substring(0, index);
	}

	/**
	 * The text after the last delimiter up to the end marker, or to the end of the text when the
	 * marker is absent: "java.lang.Thread.sleep" gives "sleep". Without the delimiter the text is
	 * taken from its start.
	 */
	public static String ploughFromLast(String text, String delimiter, int delimiterLen, String end) {
		int index = text.lastIndexOf(delimiter);
		String rest = index < 0 ? text : text.substring(index + delimiterLen);
		int endIndex = rest.indexOf(end);
		return endIndex < 0 ? rest : rest.substring(0, endIndex);
	}
}
