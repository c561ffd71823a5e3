package com.renvalor.ycrash.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.renvalor.ycrash.entity.df.DFData;

/**
 * Reads df output. The header gives the place of the "Mounted on" column (Mac prints inode
 * columns before it); the columns before are file system, size, used, available and use%. A file
 * system name alone on its line (df wraps long names) is joined to the next line. Lines before
 * the header, with too few columns, or whose figures are not numbers are skipped. Subclasses turn
 * a size cell into bytes.
 */
public abstract class DiskUsageParser {

	public List<DFData> parse(List<String> content) {
		List<DFData> dfDatas = new ArrayList<>();
		int mountIndex = -1;
		String wrapped = "";
		for (String line : content) {
			String trimmed = line.trim();
			if (trimmed.isEmpty()) {
				continue;
			}
			if (mountIndex < 0) {
				mountIndex = Arrays.asList(trimmed.split("\\s+")).indexOf("Mounted");
				continue;
			}
			trimmed = wrapped + trimmed;
			String[] columns = trimmed.split("\\s+", mountIndex + 1);
			if (columns.length == 1) {
				wrapped = trimmed + " ";
				continue;
			}
			wrapped = "";
			if (columns.length <= mountIndex) {
				continue;
			}
			try {
				DFData data = new DFData();
				data.setFileSystem(columns[0]);
				data.setSize(toBytes(columns[1]));
				data.setUsed(toBytes(columns[2]));
				data.setAvailable(toBytes(columns[3]));
				data.setUsage(Float.parseFloat(columns[4].replace("%", "")));
				data.setMountedOn(columns[mountIndex]);
				dfDatas.add(data);
			} catch (NumberFormatException e) {
				// a repeated header or a stray line
			}
		}
		return dfDatas;
	}

	/**
	 * The size cell in bytes; throws NumberFormatException when it is not a size.
	 */
	protected abstract long toBytes(String cell);
}
