package com.renvalor.ycrash.parser.vmstat;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.renvalor.ycrash.entity.vmstat.VMStatData;

/**
 * Reads vmstat samples laid out in the columns its factory found in the header. A sample line has
 * one number per column, or two more cells at its end for the date and time of vmstat -t. Banner
 * lines, repeated headers and lines with another count of cells or with cells that are not numbers
 * are skipped.
 */
public class VMStatParser {

	private final List<String> columns;

	public VMStatParser(List<String> columns) {
		this.columns = columns;
	}

	/**
	 * The samples, or null when there are none.
	 */
	public VMStatData parse(List<String> content) {
		VMStatData data = new VMStatData();
		for (String line : content) {
			String[] cells = line.trim().split("\\s+");
			boolean timestamped = cells.length == columns.size() + 2;
			if (columns.isEmpty() || (cells.length != columns.size() && !timestamped)) {
				continue;
			}
			Map<String, Long> record = new LinkedHashMap<>();
			try {
				for (int i = 0; i < columns.size(); i++) {
					record.put(columns.get(i), Long.parseLong(cells[i]));
				}
			} catch (NumberFormatException e) {
				continue;
			}
			data.getRecords().add(record);
			if (timestamped) {
				data.getTimestamps().add(cells[cells.length - 2] + " " + cells[cells.length - 1]);
			}
		}
		return data.getRecords().isEmpty() ? null : data;
	}
}
