package com.renvalor.diamondgc.entity;

/**
 * The time window to analyse, in the milliseconds GCEventCalendar gives; a null end is open.
 */
public class TimeFilterInput {
	private Long startTime;
	private Long endTime;

	public TimeFilterInput(Long startTime, Long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public Long getStartTime() {
		return startTime;
	}

	public Long getEndTime() {
		return endTime;
	}
}
