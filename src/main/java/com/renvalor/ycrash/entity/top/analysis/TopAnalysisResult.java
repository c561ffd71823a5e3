package com.renvalor.ycrash.entity.top.analysis;

import com.renvalor.common.entity.OSType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What top output says per task, keyed by task id, and the OS whose top output it was.
 */
public class TopAnalysisResult {

	private Map<Long, TaskTableRow> table = new LinkedHashMap<>();
	private OSType topDataType;

	public Map<Long, TaskTableRow> getTable() {
		return table;
	}

	public OSType getTopDataType() {
		return topDataType;
	}

	public void setTopDataType(OSType topDataType) {
		this.topDataType = topDataType;
	}
}
