package com.renvalor.ycrash.parser;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Picks the df reader from the header: a "<n>-blocks" column (1K-blocks, 1024-blocks,
 * 512-blocks) means sizes in blocks of that many bytes; otherwise the sizes carry units (df -h).
 */
public class DiskUsageParserFactory {

	private static final Pattern BLOCKS = Pattern.compile("(\\d+)(K?)-blocks");

	public static DiskUsageParser chooseDiskUsageParser(List<String> content) {
		for (String line : content) {
			if (!line.contains("Mounted")) {
				continue;
			}
			Matcher matcher = BLOCKS.matcher(line);
			if (matcher.find()) {
				return new BlockDiskUsageParser(Long.parseLong(matcher.group(1)) * (matcher.group(2).isEmpty() ? 1 : 1024));
			}
			break;
		}
		return new HumanReadableDiskUsageParser();
	}
}
