package com.renvalor.fastthread.api.pojo;

import com.renvalor.framework.api.pojo.Problem;

import java.util.ArrayList;
import java.util.List;

/**
 * The thread dump API's answer: the problems found across the dumps (when several were posted)
 * and a report per dump, in the order of the dumps' times.
 */
public class FastThreadJSONResponse {

	private List<Problem> problem = new ArrayList<>();
	private List<ThreadDumpReport> threadDumpReport = new ArrayList<>();

	public List<Problem> getProblem() {
		return problem;
	}

	public List<ThreadDumpReport> getThreadDumpReport() {
		return threadDumpReport;
	}
}
