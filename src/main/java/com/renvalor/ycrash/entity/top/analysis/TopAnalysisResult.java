package com.renvalor.ycrash.entity.top.analysis;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What top output says per task, keyed by task id.
 */
public class TopAnalysisResult {

	private Map<Long, TaskTableRow> table = new LinkedHashMap<>();

	public Map<Long, TaskTableRow> getTable() {
		return table;
	}
}
