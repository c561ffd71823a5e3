package com.renvalor.fastthread.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Threads in the same state with the same stack frames.
 */
public class RepeatingStackTraceThreads {

	private Integer id;
	private List<FThread> threads = new ArrayList<>();

	public RepeatingStackTraceThreads(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	public List<FThread> getThreads() {
		return threads;
	}
}
