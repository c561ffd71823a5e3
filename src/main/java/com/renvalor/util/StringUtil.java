package com.renvalor.util;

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
	 * True for a null line or one of white space only.
	 */
	public static boolean isEmptyLine(String s) {
		return !isValid(s);
	}
}
