package com.renvalor.fastthread.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Threads that share a type: a state such as "RUNNABLE", or another grouping key.
 */
public class SameTypeThreads {

	private Integer id;
	private String type;
	private List<FThread> threads = new ArrayList<>();

	public SameTypeThreads(Integer id, String type) {
		this.id = id;
		this.type = type;
	}

	public Integer getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public List<FThread> getThreads() {
		return threads;
	}
}
