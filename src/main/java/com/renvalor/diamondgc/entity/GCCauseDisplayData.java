package com.renvalor.diamondgc.entity;

/**
 * One GC cause with the count and times (seconds) of its events and its share of all GC time.
 */
public class GCCauseDisplayData {
	private String cause;
	private int count;
	private float totalTime;
	private float avgTime;
	private float maxTime;
	private float percentage;

	public GCCauseDisplayData(String cause, GCTimeStats stats, float percentage) {
		this.cause = cause;
		this.count = stats.getCount();
		this.totalTime = stats.getTotalTime();
		this.avgTime = stats.getAvgTime();
		this.maxTime = stats.getMaxTime();
		this.percentage = percentage;
	}

	public String getCause() {
		return cause;
	}

	public int getCount() {
		return count;
	}

	public float getTotalTime() {
		return totalTime;
	}

	public float getAvgTime() {
		return avgTime;
	}

	public float getMaxTime() {
		return maxTime;
	}

	public float getPercentage() {
		return percentage;
	}
}
