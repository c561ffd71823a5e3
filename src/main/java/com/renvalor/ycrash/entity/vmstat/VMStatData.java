package com.renvalor.ycrash.entity.vmstat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The samples of one vmstat run, each a map from column name (r, b, swpd, free, si, so, us, sy,
 * id, wa, st, ...) to its value, in the order printed, with the sample's time where vmstat -t
 * printed one.
 */
public class VMStatData {

	private List<Map<String, Long>> records = new ArrayList<>();
	private List<String> timestamps = new ArrayList<>();

	public List<Map<String, Long>> getRecords() {
		return records;
	}

	public List<String> getTimestamps() {
		return timestamps;
	}
}
