package com.renvalor.diamondgc.entity;

/**
 * How many GCs one cause started.
 */
public class GCCauseData {
	private int count;

	public void increment() {
		count++;
	}

	public int getCount() {
		return count;
	}
}
