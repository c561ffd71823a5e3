package com.renvalor.diamondgc.entity;

import java.util.List;

/**
 * One run of full GCs that followed each other with no other GC between them.
 */
public class ConsecutiveGCEvent {
	private List<GCEvent> consecutiveFullGCEvents;

	public ConsecutiveGCEvent(List<GCEvent> consecutiveFullGCEvents) {
		this.consecutiveFullGCEvents = consecutiveFullGCEvents;
	}

	public List<GCEvent> getConsecutiveFullGCEvents() {
		return consecutiveFullGCEvents;
	}

	public int getConsecutiveOccuranceCount() {
		return consecutiveFullGCEvents.size();
	}
}
