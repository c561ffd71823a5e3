package com.renvalor.diamondgc.parser;

import com.renvalor.diamondgc.entity.EventHeapSize;

/**
 * Size helpers for unified logging lines, as G1 writes them: "Pause Young ... 24M->4M(256M)".
 */
public class G1GCParser {

	/**
	 * A size with its unit (B, K, M, G or T), e.g. "8192M" or "1.5G", in KB. Throws
	 * NumberFormatException for other text.
	 */
	public static long getProcessedSizeInKB(String size) {
		String text = size.trim();
		char unit = Character.toUpperCase(text.charAt(text.length() - 1));
		double value = Double.parseDouble(text.substring(0, text.length() - 1));
		switch (unit) {
		case 'B':
			return (long) (value / 1024d);
		case 'K':
			return (long) value;
		case 'M':
			return (long) (value * 1024d);
		case 'G':
			return (long) (value * 1024d * 1024d);
		case 'T':
			return (long) (value * 1024d * 1024d * 1024d);
		default:
			throw new NumberFormatException("No size unit in: " + size);
		}
	}

	/**
	 * "before->after" sizes such as "532M(6%)->84M(1%)" or "24M->4M(256M)". A bracketed size after
	 * the arrow is the allocated size; a bracketed percentage is not.
	 */
	public static EventHeapSize parseGenSizeString(String sizes) {
		int arrow = sizes.indexOf("->");
		String before = sizes.substring(0, arrow);
		String after = sizes.substring(arrow + 2);
		int beforeBracket = before.indexOf('(');
		long start = getProcessedSizeInKB(beforeBracket < 0 ? before : before.substring(0, beforeBracket));
		int bracket = after.indexOf('(');
		long end = getProcessedSizeInKB(bracket < 0 ? after : after.substring(0, bracket));
		Long allocated = null;
		if (bracket >= 0) {
			String inBrackets = after.substring(bracket + 1, after.indexOf(')', bracket));
			if (!inBrackets.endsWith("%")) {
				allocated = getProcessedSizeInKB(inBrackets);
			}
		}
		return new EventHeapSize(start, end, allocated);
	}
}
