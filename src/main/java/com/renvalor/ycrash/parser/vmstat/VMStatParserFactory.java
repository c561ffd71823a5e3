package com.renvalor.ycrash.parser.vmstat;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the vmstat reader for the columns this vmstat printed (they differ between versions and
 * options, as -a or -t): the column names are taken from the first header line, the one starting
 * with "r b". The time zone name that vmstat -t puts at the end of that line is not a column.
 * Without a header the reader finds no samples.
 */
public class VMStatParserFactory {

	public static VMStatParser chooseParser(List<String> content) {
		List<String> columns = new ArrayList<>();
		for (String line : content) {
			String[] names = line.trim().split("\\s+");
			if (names.length > 2 && names[0].equals("r") && names[1].equals("b")) {
				for (String name : names) {
					if (name.matches("[a-z]+")) {
						columns.add(name);
					}
				}
				break;
			}
		}
		return new VMStatParser(columns);
	}
}
