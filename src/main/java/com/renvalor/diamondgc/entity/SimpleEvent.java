package com.renvalor.diamondgc.entity;

/**
 * A timed event outside the GC cycles, such as a thread stalled for memory.
 */
public class SimpleEvent {
	private GCEventCalendar when;
	private GCTime gcTime;

	public SimpleEvent(GCEventCalendar when, GCTime gcTime) {
		this.when = when;
		this.gcTime = gcTime;
	}

	public GCEventCalendar getWhen() {
		return when;
	}

	public GCTime getGcTime() {
		return gcTime;
	}
}
