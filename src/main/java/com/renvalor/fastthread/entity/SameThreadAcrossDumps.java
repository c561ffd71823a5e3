package com.renvalor.fastthread.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One thread as it appears in several dumps: the dumps it is in and its state there.
 */
public class SameThreadAcrossDumps {

	private String uniqueThreadId;
	private String name;
	private List<Integer> dumpIds = new ArrayList<>();
	private List<FThread> threads = new ArrayList<>();

	public SameThreadAcrossDumps(String uniqueThreadId, String name) {
		this.uniqueThreadId = uniqueThreadId;
		this.name = name;
	}

	public String getUniqueThreadId() {
		return uniqueThreadId;
	}

	public String getName() {
		return name;
	}

	public List<Integer> getDumpIds() {
		return dumpIds;
	}

	/**
	 * The thread in each of its dumps, in the order of getDumpIds().
	 */
	public List<FThread> getThreads() {
		return threads;
	}
}
