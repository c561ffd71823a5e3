/*
 * Splits the span from 0 to the longest GC time into five equal ranges and counts each timed event
 * into its range. The result list is stored on the GCStats that heapStats must already hold.
 */
package com.renvalor.diamondgc.analyzer;

import com.renvalor.diamondgc.entity.GCDurationGroup;
import com.renvalor.diamondgc.entity.GCEvent;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.entity.GCStats;
import com.renvalor.diamondgc.entity.JVMHeapStats;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the events in GROUP_COUNT equal duration ranges, from 0 to the longest event.
 */
public class GCDurationAnalyzer {

	public static final int GROUP_COUNT = 5;

	public static void computeGCDurationSummary(JVMHeapStats heapStats, GCLog gcLog) {
		GCStats gcStats = heapStats.getGCStats();
		List<GCDurationGroup> groups = new ArrayList<GCDurationGroup>();
		// The list is stored before any early return, so callers always find a list, empty or
		// filled.
		gcStats.setGcDurationGroups(groups);
		// For example, a longest time of 2.5 gives ranges 0.5 wide.
		float width = gcStats.getGCMaxTime() / GROUP_COUNT;
		if (width <= 0f) {
			return;
		}
		for (int counter = 0; counter < GROUP_COUNT; counter++) {
			groups.add(new GCDurationGroup(counter * width, (counter + 1) * width));
		}
		for (GCEvent gcEvent : gcLog.getGcEvents()) {
			if (gcEvent.getGcTime() != null && gcEvent.getGcTime().getRealTime() != null) {
				// The index is clamped so the longest event, whose quotient is exactly 5, lands in
				// the last range. For example, 1.2 with a width of 0.5 goes to range 2.
				groups.get(Math.min((int) (gcEvent.getGcTime().getRealTime() / width), GROUP_COUNT - 1)).increment();
			}
		}
	}
}
