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
	DIAGNOSTIC_COMMAND("Diagnostic Command");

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
}
