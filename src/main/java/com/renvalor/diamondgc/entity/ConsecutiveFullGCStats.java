package com.renvalor.diamondgc.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The runs of consecutive full GCs of a log, and whether the last run reaches the log's end.
 */
public class ConsecutiveFullGCStats {
	private List<ConsecutiveGCEvent> consecutiveGCEvents = new ArrayList<ConsecutiveGCEvent>();
	private boolean problemAtEnd;

	public List<ConsecutiveGCEvent> getConsecutiveGCEvents() {
		return consecutiveGCEvents;
	}

	public boolean isProblemAtEnd() {
		return problemAtEnd;
	}

	public void setProblemAtEnd(boolean problemAtEnd) {
		this.problemAtEnd = problemAtEnd;
	}
}
