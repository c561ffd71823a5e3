package com.renvalor.diamondgc.entity.z;

/**
 * The kinds of ZGC log lines (JDK 11+ -Xlog:gc*) the parser reads, each with the text that marks
 * it. A line is of the first kind, in this order, whose text it contains: so "Concurrent Mark Free"
 * comes before "Concurrent Mark". The timed phases are either pauses or concurrent.
 */
public enum ZPhase {
	// [12.3s][info][gc          ] Allocation Stall (main) 12.345ms
	ALLOCATION_STALL("] Allocation Stall (", false),
	// [12.3s][info][gc          ] Out Of Memory (main)
	OOMERROR_IN_THREAD("] Out Of Memory (", false),
	PAUSE_MARK_START("Pause Mark Start", true),
	PAUSE_MARK_END("Pause Mark End", true),
	PAUSE_RELOCATE_START("Pause Relocate Start", true),
	CONCURRENT_MARK_FREE("Concurrent Mark Free", false),
	CONCURRENT_MARK_CONTINUE("Concurrent Mark Continue", false),
	CONCURRENT_MARK("Concurrent Mark", false),
	CONCURRENT_PROCESS_NON_STRONG_REFERENCES("Concurrent Process Non-Strong References", false),
	CONCURRENT_RESET_RELOCATION_SET("Concurrent Reset Relocation Set", false),
	CONCURRENT_SELECT_RELOCATION_SET("Concurrent Select Relocation Set", false),
	CONCURRENT_RELOCATE("Concurrent Relocate", false),
	// GC(3) Metaspace: 7M used, 7M committed, 1088M reserved
	METASPACE("Metaspace", false),
	// GC(3) Soft Max Capacity: 256M(100%), or the heap table row GC(3)  Capacity:  256M (100%) ...
	CAPACITY("Capacity:", false),
	// GC(3)      Used:   24M (9%)   26M (10%)   26M (10%)   10M (4%) ...
	USED("Used: ", false),
	// GC(3) Garbage Collection (Warmup), and at the cycle's end the same with 24M(9%)->10M(4%)
	MEMORY_USAGE("Garbage Collection (", false);

	private final String matchText;
	private final boolean pause;

	ZPhase(String matchText, boolean pause) {
		this.matchText = matchText;
		this.pause = pause;
	}

	public String getMatchText() {
		return matchText;
	}

	/**
	 * True for the stop-the-world phases; the other timed phases run beside the application.
	 */
	public boolean isPause() {
		return pause;
	}
}
