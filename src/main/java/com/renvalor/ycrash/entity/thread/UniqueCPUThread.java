package com.renvalor.ycrash.entity.thread;

import java.util.ArrayList;
import java.util.List;

/**
 * One thread found consuming high CPU, with its CPU percentage in each dump it was found in.
 */
public class UniqueCPUThread {

	private String threadName;
	private String suffixDescription;

	private List<Float> allCpuPercentages = new ArrayList<>(1);
	private List<Integer> threadDumpIds = new ArrayList<>(1);
	private List<String> threadDumpURLs = new ArrayList<>(1);

	public UniqueCPUThread(String threadName, int threadDumpId, String threadDumpURL, String suffixDescription,
			float cpuPercentage) {
		this.threadName = threadName;
		this.suffixDescription = suffixDescription;
		this.allCpuPercentages.add(cpuPercentage);
		this.threadDumpIds.add(threadDumpId);
		this.threadDumpURLs.add(threadDumpURL);
	}

	/**
	 * Appends the other entry's percentages, ids and URLs in order.
	 */
	public void merge(UniqueCPUThread cpuThread) {
		this.allCpuPercentages.addAll(cpuThread.getAllCpuPercentages());
		this.threadDumpIds.addAll(cpuThread.getThreadDumpIds());
		this.threadDumpURLs.addAll(cpuThread.getThreadDumpURLs());
	}

	public String getThreadName() {
		return threadName;
	}

	public String getSuffixDescription() {
		return suffixDescription;
	}

	public List<Float> getAllCpuPercentages() {
		return allCpuPercentages;
	}

	public List<Integer> getThreadDumpIds() {
		return threadDumpIds;
	}

	public List<String> getThreadDumpURLs() {
		return threadDumpURLs;
	}
}
