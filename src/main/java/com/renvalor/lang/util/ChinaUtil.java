package com.renvalor.lang.util;

/**
 * Whether this server serves the Chinese site: the setting "china" (default false).
 */
public class ChinaUtil {

	public static boolean isChinese() {
		return Boolean.parseBoolean(System.getProperty("china", "false"));
	}
}
