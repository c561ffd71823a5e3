package com.renvalor.fastthread.parser;

/**
 * String cutting helpers of the parsers: "plough" takes the part of a line after a marker.
 */
public class ParserUtil {

	/**
	 * The text after the first marker, or null when the marker is absent.
	 */
	public static String plough(String line, String marker, int markerLen) {
		int index = line.indexOf(marker);
		if (index < 0) {
			return null;
		}
		return line.substring(index + markerLen);
	}

	/**
	 * The text between the first start marker and the next end marker after it, or null when
	 * either is absent.
	 */
	public static String plough(String line, String start, int startLen, String end) {
		String rest = plough(line, start, startLen);
		if (rest == null) {
			return null;
		}
		int index = rest.indexOf(end);
		return index < 0 ? null : rest.substring(0, index);
	}

	/**
	 * The text before the last separator; the whole text when there is none.
	 */
	public static String ploughBeforeLastIndex(String s, String separator, int separatorLen) {
		int index = s.trim().lastIndexOf(separator);
		return index < 0 ? s.trim() : s.trim().substring(0, index);
	}

	/**
	 * The text after the last separator; the whole text when there is none.
	 */
	public static String ploughFromLast(String s, String separator, int separatorLen) {
		int index = s.trim().lastIndexOf(separator);
		return index < 0 ? s.trim() : s.trim().substring(index + separatorLen);
	}
}
