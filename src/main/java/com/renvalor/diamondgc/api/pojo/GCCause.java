package com.renvalor.diamondgc.api.pojo;

/**
 * A GC cause and how many GCs it started.
 */
public class GCCause {
	private String cause;
	private int count;

	public GCCause(String cause, int count) {
		this.cause = cause;
		this.count = count;
	}

	public String getCause() {
		return cause;
	}

	public int getCount() {
		return count;
	}
}
