package com.renvalor.ycrash.entity.thread;

import com.renvalor.framework.api.pojo.ProblemLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Threads BLOCKED on one lock or method, gathered across dumps: the highest count seen, and each
 * dump's id, URL and problem level.
 */
public class UniqueBlockedThread {

	private String threadName;
	private int highBlockedNumber;

	private List<Integer> threadDumpIds = new ArrayList<>(1);
	private List<String> threadDumpURLs = new ArrayList<>(1);
	private List<ProblemLevel> problemLevels = new ArrayList<>(1);

	public UniqueBlockedThread(String threadName, int blockedCount, int threadDumpId, String threadDumpURL,
			ProblemLevel problemLevel) {
		this.threadName = threadName;
		this.highBlockedNumber = blockedCount;
		this.threadDumpIds.add(threadDumpId);
		this.threadDumpURLs.add(threadDumpURL);
		this.problemLevels.add(problemLevel);
	}

	/**
	 * Keeps the larger count and appends the other entry's ids, URLs and levels in order.
	 */
	public void merge(UniqueBlockedThread blockedThread) {
		if (this.highBlockedNumber < blockedThread.getHighBlockedNumber()) {
			this.highBlockedNumber = blockedThread.getHighBlockedNumber();
		}
		this.threadDumpIds.addAll(blockedThread.getThreadDumpIds());
		this.threadDumpURLs.addAll(blockedThread.getThreadDumpURLs());
		this.problemLevels.addAll(blockedThread.getProblemLevels());
	}

	public String getThreadName() {
		return threadName;
	}

	public int getHighBlockedNumber() {
		return highBlockedNumber;
	}

	public List<Integer> getThreadDumpIds() {
		return threadDumpIds;
	}

	public List<String> getThreadDumpURLs() {
		return threadDumpURLs;
	}

	public List<ProblemLevel> getProblemLevels() {
		return problemLevels;
	}
}
