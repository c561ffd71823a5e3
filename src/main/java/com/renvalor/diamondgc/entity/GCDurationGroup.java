package com.renvalor.diamondgc.entity;

/**
 * How many GC events took from start up to end seconds.
 */
public class GCDurationGroup {
	private float start;
	private float end;
	private int count;

	public GCDurationGroup(float start, float end) {
		this.start = start;
		this.end = end;
	}

	public void increment() {
		count++;
	}

	public float getStart() {
		return start;
	}

	public float getEnd() {
		return end;
	}

	public int getCount() {
		return count;
	}
}
