/*
 * Holds three key GC figures in boxed Float fields with plain getters and setters; each stays null
 * until set, so unboxing one to float before its setter runs throws a NullPointerException.
 */
package com.renvalor.diamondgc.api.pojo;

/**
 * The key figures: throughput (%) and the average and longest GC pause (ms).
 */
public class KPI {
	private Float throughputPercentage;
	private Float averagePauseTime;
	private Float maxPauseTime;

	public Float getThroughputPercentage() {
		return throughputPercentage;
	}

	public void setThroughputPercentage(Float throughputPercentage) {
		this.throughputPercentage = throughputPercentage;
	}

	public Float getAveragePauseTime() {
		return averagePauseTime;
	}

	public void setAveragePauseTime(Float averagePauseTime) {
		this.averagePauseTime = averagePauseTime;
	}

	public Float getMaxPauseTime() {
		return maxPauseTime;
	}

	public void setMaxPauseTime(Float maxPauseTime) {
		this.maxPauseTime = maxPauseTime;
	}
}
