package com.renvalor.diamondgc.api.pojo;

/**
 * The count of GCs whose duration (seconds) was from start up to end.
 */
public class Group {
	private String start;
	private String end;
	private int count;

	public Group(String start, String end, int count) {
		this.start = start;
		this.end = end;
		this.count = count;
	}

	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}

	public int getCount() {
		return count;
	}
}
