package com.renvalor.ycrash.parser.dmesg;

import java.util.List;
import java.util.regex.Pattern;

import com.renvalor.common.entity.OSType;

/**
 * Tells the OS of kernel messages from the first line in one of the known layouts:
 * <ul>
 * <li>Windows: "03/05/2024 10:12:01 text", or wevtutil's "Event[0]:" blocks;</li>
 * <li>Mac: "Mar  5 10:12:01 host kernel[0]: text" or "[  12.345678]: text" (seconds since boot);</li>
 * <li>Linux: "[Tue Mar  5 10:12:01 2024] text" (dmesg -T) or "[  12.345678] text".</li>
 * </ul>
 * Content in none of them is read as Linux.
 */
public class DmesgParserFactory {

	private static final Pattern WINDOWS = Pattern.compile("(\\d{2}/\\d{2}/\\d{4} \\d{2}:\\d{2}:\\d{2})\\s*(.*)");
	private static final Pattern MAC = Pattern.compile("(?:\\[\\s*)?(\\d+\\.\\d+(?=\\]:)|[A-Z][a-z]{2}\\s+\\d{1,2} \\d{2}:\\d{2}:\\d{2})(?:\\]:)?\\s*(.*)");
	private static final Pattern LINUX = Pattern.compile("\\[([^\\]]+)\\]\\s*(.*)");

	public static DmesgParser chooseParser(List<String> content) {
		for (String line : content) {
			String trimmed = line.trim();
			if (trimmed.startsWith(DmesgParser.WINDOWS_EVENT) || WINDOWS.matcher(trimmed).matches()) {
				return new DmesgParser(OSType.WINDOWS, WINDOWS);
			}
			if (MAC.matcher(trimmed).matches()) {
				return new DmesgParser(OSType.MAC, MAC);
			}
			if (LINUX.matcher(trimmed).matches()) {
				return new DmesgParser(OSType.LINUX, LINUX);
			}
		}
		return new DmesgParser(OSType.LINUX, LINUX);
	}
}
