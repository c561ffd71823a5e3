package com.renvalor.ycrash.entity.thread;

import com.renvalor.fastthread.api.pojo.ThreadDumpReport;

import java.util.List;

/**
 * The thread dump part of an incident's result: the report of each dump analysed.
 */
public class YCrashThreadResult {
	private List<ThreadDumpReport> threadDumpReports;

	public YCrashThreadResult(List<ThreadDumpReport> threadDumpReports) {
		this.threadDumpReports = threadDumpReports;
	}
}
