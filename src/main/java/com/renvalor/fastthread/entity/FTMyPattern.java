package com.renvalor.fastthread.entity;

/**
 * A user's stack pattern as stored: its name and its stack lines, one a line.
 */
public class FTMyPattern {
	private String userId;
	private String name;
	private String stackLines;

	public FTMyPattern() {
	}

	public FTMyPattern(String name, String stackLines) {
		this.name = name;
		this.stackLines = stackLines;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStackLines() {
		return stackLines;
	}

	public void setStackLines(String stackLines) {
		this.stackLines = stackLines;
	}
}
