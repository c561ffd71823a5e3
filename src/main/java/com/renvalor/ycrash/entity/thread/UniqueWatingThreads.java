/*
 * Groups thread-dump occurrences under one method name. It keeps the largest blocked count seen,
 * and in three parallel lists it keeps the dump id, URL and problem level of each occurrence. The
 * single-occurrence constructor seeds each list with one element. merge appends another group's
 * three lists in step, so index i of all three describes the same dump. The setters replace lists
 * independently, so callers must keep the lengths equal.
 */
package com.renvalor.ycrash.entity.thread;

import com.renvalor.framework.api.pojo.ProblemLevel;

import java.util.ArrayList;
import java.util.List;

public class UniqueWatingThreads {

	private String methodName;
	/**
	 * Maximum across all merged entries; merge never lowers it.
	 */
	private int highBlockedNumber;

	private List<Integer> threadDumpIds;
	private List<String> threadDumpURLs;
	private List<ProblemLevel> problemLevels;

	public UniqueWatingThreads(String methodName, int highBlockedNumber, Integer threadDumpId, String threadDumpURL,
			ProblemLevel problemLevel) {
		super();
		this.methodName = methodName;
		this.highBlockedNumber = highBlockedNumber;

		// Mutable ArrayLists, so that merge can append to them. Building with id 7 and then
		// merging a group with id 9 gives ids [7, 9].
		this.threadDumpIds = new ArrayList<>(1);
		this.threadDumpIds.add(threadDumpId);
		this.threadDumpURLs = new ArrayList<>(1);
		this.threadDumpURLs.add(threadDumpURL);
		this.problemLevels = new ArrayList<>(1);
		this.problemLevels.add(problemLevel);
	}

	/**
	 * Stores the given lists as they are, without copying. merge then appends into the caller's
	 * lists, and passing an unmodifiable list makes merge throw UnsupportedOperationException.
	 */
	public UniqueWatingThreads(String methodName, int highBlockedNumber, List<Integer> threadDumpIds,
			List<String> threadDumpURLs, List<ProblemLevel> problemLevels) {
		this.methodName = methodName;
		this.highBlockedNumber = highBlockedNumber;

		this.threadDumpIds = threadDumpIds;
		this.threadDumpURLs = threadDumpURLs;
		this.problemLevels = problemLevels;
	}

	/**
	 * Keeps the larger blocked number and appends the other entry's ids, URLs and problem levels
	 * in the same order. Duplicates are not removed.
	 */
	public void merge(UniqueWatingThreads waitingThread) {

		// For example, 3 merged with 5 becomes 5. A tie keeps the current value.
		if (this.highBlockedNumber < waitingThread.getHighBlockedNumber()) {
			this.highBlockedNumber = waitingThread.getHighBlockedNumber();
		}

		this.threadDumpIds.addAll(waitingThread.getThreadDumpIds());
		this.threadDumpURLs.addAll(waitingThread.getThreadDumpURLs());
		this.problemLevels.addAll(waitingThread.getProblemLevels());
	}

	/**
	 * Returns methodName, the same field that setThreadName writes.
	 */
	public String getThreadName() {
		return this.methodName;
	}

	public void setThreadName(String methodName) {
		this.methodName = methodName;
	}

	public int getHighBlockedNumber() {
		return this.highBlockedNumber;
	}

	public void setHighBlockedNumber(int highBlockedNumber) {
		this.highBlockedNumber = highBlockedNumber;
	}

	public List<Integer> getThreadDumpIds() {
		return this.threadDumpIds;
	}

	public void setThreadDumpIds(List<Integer> threadDumpIds) {
		this.threadDumpIds = threadDumpIds;
	}

	public List<String> getThreadDumpURLs() {
		return this.threadDumpURLs;
	}

	public void setThreadDumpURLs(List<String> threadDumpURLs) {
		this.threadDumpURLs = threadDumpURLs;
	}

	public List<ProblemLevel> getProblemLevels() {
		return this.problemLevels;
	}

	public void setProblemLevels(List<ProblemLevel> problemLevels) {
		this.problemLevels = problemLevels;
	}
}
