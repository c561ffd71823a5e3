package com.renvalor.diamondgc.entity;

/**
 * The kind of a G1 event, as its log line names it, and whether it runs beside the application.
 */
public enum GCEventSubType {
	G1_YOUNG("Pause Young", false),
	G1_MIXED("Pause Mixed", false),
	G1_REMARK("Pause Remark", false),
	G1_CLEANUP("Pause Cleanup", false),
	G1_FULL("Pause Full", false),
	G1_CONCURRENT_CYCLE("Concurrent Cycle", true);

	private final String displayText;
	private final boolean concurrent;

	GCEventSubType(String displayText, boolean concurrent) {
		this.displayText = displayText;
		this.concurrent = concurrent;
	}

	public String getDisplayText() {
		return displayText;
	}

	public boolean isConcurrent() {
		return concurrent;
	}
}
