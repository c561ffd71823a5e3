package com.renvalor.ycrash.entity.accesslog;

import java.util.ArrayList;
import java.util.List;

/**
 * The requests of one access log, in the order logged.
 */
public class AccessLog {

	private List<AccessLogRecord> records = new ArrayList<>();

	public List<AccessLogRecord> getRecords() {
		return records;
	}
}
