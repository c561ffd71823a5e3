package com.renvalor.ycrash.entity.top;

import com.renvalor.ycrash.entity.top.analysis.TaskTableRow;

import java.util.ArrayList;
import java.util.List;

/**
 * One screen of top output: its task rows.
 */
public class TopData {

	private List<TaskTableRow> taskRows = new ArrayList<>();

	public List<TaskTableRow> getTaskRows() {
		return taskRows;
	}
}
