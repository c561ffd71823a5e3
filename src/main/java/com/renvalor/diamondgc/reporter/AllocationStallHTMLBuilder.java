/*
 * Builds the report's allocation-stall finding from an analysis result. process reads the stall
 * time stats and, when at least one stall was recorded, sets the danger icon and appends one HTML
 * block giving the stall count, the total time and the longest stall. Callers read the icon and
 * the content afterwards; both stay empty when there were no stalls.
 */
package com.renvalor.diamondgc.reporter;

import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.diamondgc.entity.GCTimeStats;

/**
 * Allocation stalls (ZGC): application threads paused until GC freed memory for them.
 */
public class AllocationStallHTMLBuilder {

	private String fireDrillIcon = "";
	private StringBuilder trimmedContent = new StringBuilder();

	public void process(GCAnalysisResult gcResult) {
		if (gcResult == null || gcResult.getJVMHeapStats() == null) {
			return;
		}
		GCTimeStats stalls = gcResult.getJVMHeapStats().getAllocationStallStats();
		// The heap stats hold null when the log had no stalls, so both null and zero count mean no
		// finding.
		if (stalls == null || stalls.getCount() == 0) {
			return;
		}
		fireDrillIcon = HTMLGCReporter.danger();
		// Stall times are stored in seconds and prettyTime takes milliseconds, hence the factor of
		// 1000; for example, 0.0123 s is shown as 12.3 ms.
		trimmedContent.append("<div id=\"allocation-stall\"><span class='iconImage'>").append(fireDrillIcon)
				.append("</span><span class='iconText'>Application threads were stalled (paused) ").append(stalls.getCount())
				.append(" time(s) until GC freed memory for them, ").append(DataFormatter.prettyTime(stalls.getTotalTime() * 1000f))
				.append(" in all; the longest stall took ").append(DataFormatter.prettyTime(stalls.getMaxTime() * 1000f))
				.append(". GC does not keep up with the allocation: increase the heap size or the concurrent GC threads.")
				.append("</span></div>");
	}

	public String fireDrillIcon() {
		return fireDrillIcon;
	}

	public StringBuilder getTrimmedContent() {
		return trimmedContent;
	}
}
