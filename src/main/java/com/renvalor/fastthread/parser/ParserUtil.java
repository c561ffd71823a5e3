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

	/**
	 * Length of "at: ", the frame marker some dump writers use.
	 */
	public static final int AT_COLON_TEXT_LEN = "at: ".length();

	/**
	 * The text before the first delimiter, or null when the delimiter is absent.
	 */
	public static String ploughFromStart(String line, String delimiter) {
		int index = line.indexOf(delimiter);
		return index < 0 ? null : line.substring(0, index);
	}

	/**
	 * True for a line naming a held lock: "- locked <0x...> (a ...)" or the heading "Locked
	 * ownable synchronizers:".
	 */
	public static boolean isLockSynchronized(String line) {
		String trimmed = line.trim();
		return trimmed.startsWith("- locked") || trimmed.startsWith("Locked ownable synchronizers");
	}
}
