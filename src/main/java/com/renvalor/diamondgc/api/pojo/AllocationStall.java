/*
 * Holds the allocation stall time stats of the API answer as text, with one field each for the
 * total, mean, minimum, maximum and standard deviation.
 */
package com.renvalor.diamondgc.api.pojo;

/**
 * Times of the threads stalled for memory, as text.
 */
public class AllocationStall {
	/**
	 * Every field stays null until its setter is called.
	 */
	private String totalTime;
	private String avgTime;
	private String minTime;
	private String maxTime;
	private String stdDevTime;

	public String getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}

	public String getAvgTime() {
		return avgTime;
	}

	public void setAvgTime(String avgTime) {
		this.avgTime = avgTime;
	}

	public String getMinTime() {
		return minTime;
	}

	public void setMinTime(String minTime) {
		this.minTime = minTime;
	}

	public String getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(String maxTime) {
		this.maxTime = maxTime;
	}

	public String getStdDevTime() {
		return stdDevTime;
	}

	public void setStdDevTime(String stdDevTime) {
		this.stdDevTime = stdDevTime;
	}
}
