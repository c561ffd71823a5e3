package com.renvalor.fastthread.util;

import java.util.List;

/**
 * The stored files of one report, as one line that a link can carry.
 */
public class ShareURLUtil {

	public static final String SEPARATOR = ",";

	/**
	 * The paths joined by ","; a single path as it is.
	 */
	public static String convertTo1LineFilePath(List<String> filePaths) {
		return String.join(SEPARATOR, filePaths);
	}
}
