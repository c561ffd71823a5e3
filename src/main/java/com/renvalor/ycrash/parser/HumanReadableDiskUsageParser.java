package com.renvalor.ycrash.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * "df -h" output: sizes such as 45G, 2.5G, 512M, 0, or Mac's 466Gi, in powers of 1024.
 */
public class HumanReadableDiskUsageParser extends DiskUsageParser {

	private static final Pattern SIZE = Pattern.compile("([\\d.]+)([BKMGTPE]?)i?");
	private static final String UNITS = "BKMGTPE";

	@Override
	protected long toBytes(String cell) {
		Matcher matcher = SIZE.matcher(cell);
		if (!matcher.matches()) {
			throw new NumberFormatException("Not a size: " + cell);
		}
		int power = matcher.group(2).isEmpty() ? 0 : UNITS.indexOf(matcher.group(2));
		return (long) (Double.parseDouble(matcher.group(1)) * Math.pow(1024, power));
	}
}
