package com.renvalor.fastthread.entity;

import java.util.List;

/**
 * A named stack pattern: the lines a thread's stack must hold to match it.
 */
public class StackPattern {
	private String name;
	private List<String> stackLines;

	public StackPattern(String name, List<String> stackLines) {
		this.name = name;
		this.stackLines = stackLines;
	}

	public String getName() {
		return name;
	}

	public List<String> getStackLines() {
		return stackLines;
	}
}
