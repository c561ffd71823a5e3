package com.renvalor.diamondgc.entity;

/**
 * One phase of a GC cycle: when its line was logged (at its end) and how long it took.
 */
public class GCPhaseDetail {
	private GCEventCalendar timestamp;
	private GCTime gcTime;

	public GCPhaseDetail(GCEventCalendar timestamp, GCTime gcTime) {
		this.timestamp = timestamp;
		this.gcTime = gcTime;
	}

	public GCEventCalendar getTimestamp() {
		return timestamp;
	}

	public GCTime getGcTime() {
		return gcTime;
	}
}
