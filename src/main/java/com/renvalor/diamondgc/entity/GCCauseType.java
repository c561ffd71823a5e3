package com.renvalor.diamondgc.entity;

/**
 * Why the JVM started a GC, as the log names it in brackets, e.g. "Garbage Collection (Warmup)".
 */
public enum GCCauseType {
	ALLOCATION_FAILURE("Allocation Failure"),
	SYSTEM_GC("System.gc()"),
	METADATA_GC_THRESHOLD("Metadata GC Threshold"),
	WARMUP("Warmup"),
	ALLOCATION_RATE("Allocation Rate"),
	ALLOCATION_STALL("Allocation Stall"),
	PROACTIVE("Proactive"),
	TIMER("Timer"),
	HIGH_USAGE("High Usage"),
	HEAP_DUMP("Heap Dump Initiated GC"),
	HEAP_INSPECTION("Heap Inspection Initiated GC"),
	DIAGNOSTIC_COMMAND("Diagnostic Command"),
	// G1 (JDK 17+): "Pause Young (Normal) (G1 Evacuation Pause) (Evacuation Failure)"
	EVACUATION_FAILURE("Evacuation Failure");

	private final String displayText;

	GCCauseType(String displayText) {
		this.displayText = displayText;
	}

	public String getDisplayText() {
		return displayText;
	}

	/**
	 * The cause whose bracketed text the line holds, or null.
	 */
	public static GCCauseType findWithInLine(String line) {
		for (GCCauseType causeType : values()) {
			if (line.contains("(" + causeType.displayText + ")")) {
				return causeType;
			}
		}
		return null;
	}

	/**
	 * The cause named by its constant name or its display text, in any case; null for other text.
	 */
	public static GCCauseType lineantValueOf(String text) {
		if (text == null) {
			return null;
		}
		for (GCCauseType causeType : values()) {
			if (causeType.name().equalsIgnoreCase(text.trim()) || causeType.displayText.equalsIgnoreCase(text.trim())) {
				return causeType;
			}
		}
		return null;
	}
}
