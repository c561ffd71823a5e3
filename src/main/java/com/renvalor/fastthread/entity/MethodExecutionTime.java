package com.renvalor.fastthread.entity;

import com.renvalor.diamondgc.reporter.DataFormatter;

/**
 * How long a thread was seen executing a method: the time between the first and the last of the
 * consecutive dumps that show it there.
 */
public class MethodExecutionTime {

	private String method;
	private long executionTime;
	private boolean greaterThanExecTime;

	/**
	 * greaterThanExecTime: the thread was already there in the first dump or still there in the
	 * last, so it ran longer than the dumps show.
	 */
	public MethodExecutionTime(String method, long executionTime, boolean greaterThanExecTime) {
		this.method = method;
		this.executionTime = executionTime;
		this.greaterThanExecTime = greaterThanExecTime;
	}

	public String getMethod() {
		return method;
	}

	/**
	 * In milliseconds.
	 */
	public long getExecutionTime() {
		return executionTime;
	}

	public boolean isGreaterThanExecTime() {
		return greaterThanExecTime;
	}

	public String getPrettyExecutionTime() {
		return DataFormatter.prettyTime(executionTime);
	}
}
