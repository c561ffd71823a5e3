package com.renvalor.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Small string checks shared by the parsers and builders.
 */
public class StringUtil {

	/**
	 * True for a string that holds something other than white space.
	 */
	public static boolean isValid(String s) {
		return s != null && s.trim().length() > 0;
	}

	/**
	 * The lines of a multi-line text, trimmed, without blank ones; empty for null.
	 */
	public static List<String> transformToList(String text) {
		List<String> lines = new ArrayList<>();
		if (text != null) {
			for (String line : text.split("\\r?\\n")) {
				if (isValid(line)) {
					lines.add(line.trim());
				}
			}
		}
		return lines;
	}
}
