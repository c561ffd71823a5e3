package com.renvalor.ycrash.parser;

import java.util.Arrays;
import java.util.List;

import com.renvalor.ycrash.entity.ps.PSTable;

/**
 * Reads ps output ("ps -ef", "ps -eLf", "ps aux"): the header names the PID column and the command
 * column, which is the last one and may hold spaces. Lines before the header, lines with too few
 * columns and lines whose PID is not a number are skipped.
 */
public class PSParser {

	public static PSTable parse(List<String> content) {
		PSTable table = new PSTable();
		int pidIndex = -1;
		int commandIndex = -1;
		for (String line : content) {
			String trimmed = line.trim();
			if (trimmed.isEmpty()) {
				continue;
			}
			if (commandIndex < 0) {
				List<String> header = Arrays.asList(trimmed.split("\\s+"));
				if (header.contains("PID")) {
					pidIndex = header.indexOf("PID");
					commandIndex = header.size() - 1;
				}
				continue;
			}
			String[] columns = trimmed.split("\\s+", commandIndex + 1);
			if (columns.length <= commandIndex) {
				continue;
			}
			try {
				table.getCommands().putIfAbsent(Long.parseLong(columns[pidIndex]), columns[commandIndex]);
			} catch (NumberFormatException e) {
				// a repeated header or a stray line
			}
		}
		return table;
	}
}
