/*
 * Walks the log's events once. It keeps maxima of allocated heap, used heap and metaspace, sums
 * the heap created and reclaimed, and collects real-time stats for all events and for young and
 * full GCs apart. It also gathers the interval sums and counts that give their mean spacing. It
 * then builds JVMHeapStats, adds the allocation stall stats and sets the pause graph flag. Events
 * that are neither young nor full count only in the overall figures.
 */
package com.renvalor.diamondgc.analyzer;

import com.renvalor.diamondgc.entity.EventHeapSize;
import com.renvalor.diamondgc.entity.GCEvent;
import com.renvalor.diamondgc.entity.GCEventType;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.entity.GCStats;
import com.renvalor.diamondgc.entity.GCTimeStats;
import com.renvalor.diamondgc.entity.JVMHeapStats;
import com.renvalor.diamondgc.entity.SimpleEvent;
import com.renvalor.diamondgc.entity.UCCR;
import com.renvalor.diamondgc.util.GCUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * The heap and metaspace sizes of the whole log, what the application allocated and GC reclaimed,
 * the time stats of all its events and of its young and full GCs, and of its allocation stalls.
 */
public class HeapStatsComputer extends BaseDiamondGCAnalyzer {

	@Override
	public JVMHeapStats doAnalyze(GCLog gcLog, HttpServletRequest request) {
		// These nullable Longs stay null until some event gives a value, so a log lacking that
		// size reports null rather than 0.
		Long allocatedSize = null;
		Long peakSize = null;
		Long metaSpaceSize = null;
		Long peakMetaSpaceSize = null;
		Long createdSize = null;
		// Heap left after the previous event that had both sizes; it is the baseline for the next
		// created amount.
		Long lastEndSize = null;
		long totalReclaimed = 0L;
		GCTimeStats gcTimeStats = new GCTimeStats();
		GCStats gcStats = new GCStats(gcTimeStats);
		GCTimeStats youngGCTimeStats = new GCTimeStats();
		GCTimeStats fullGCTimeStats = new GCTimeStats();
		GCEvent lastYoungGC = null;
		GCEvent lastFullGC = null;
		for (GCEvent gcEvent : gcLog.getGcEvents()) {
			EventHeapSize overallSize = gcEvent.getOverallSize();
			long reclaimed = 0L;
			if (overallSize != null) {
				allocatedSize = max(allocatedSize, overallSize.getAllocatedSize());
				peakSize = max(peakSize, overallSize.getStartHeapSize());
				if (overallSize.getStartHeapSize() != null && overallSize.getEndHeapSize() != null) {
					// Allocated since the last GC: used now less what that GC left (all of it for the first).
					long created = overallSize.getStartHeapSize() - (lastEndSize == null ? 0L : lastEndSize);
					// For example, events going 300→100 and then 250→80 create 300 and 150, 450 in
					// all. A start below the last end adds nothing.
					createdSize = (createdSize == null ? 0L : createdSize) + Math.max(created, 0L);
					lastEndSize = overallSize.getEndHeapSize();
					// Clamped at 0, so an event whose heap grew lowers no total.
					reclaimed = Math.max(overallSize.getStartHeapSize() - overallSize.getEndHeapSize(), 0L);
					totalReclaimed += reclaimed;
				}
			}
			UCCR metaSpace = gcEvent.getMetaSpaceUCCR();
			if (metaSpace != null) {
				// Committed metaspace gives the size; used metaspace gives the peak.
				metaSpaceSize = max(metaSpaceSize, metaSpace.getCommitted());
				peakMetaSpaceSize = max(peakMetaSpaceSize, metaSpace.getUsed());
			}
			Float realTime = gcEvent.getGcTime() == null ? null : gcEvent.getGcTime().getRealTime();
			if (realTime != null) {
				gcTimeStats.add(realTime);
			}
			if (gcEvent.getGcEventType() == GCEventType.YOUNG) {
				if (realTime != null) {
					youngGCTimeStats.add(realTime);
				}
				// Reclaimed is 0 when the event lacks a start or end size, so such an event adds
				// nothing here.
				gcStats.setYoungGCReclaimedSize(gcStats.getYoungGCReclaimedSize() + reclaimed);
				if (lastYoungGC != null) {
					// Gap between consecutive young GCs, in seconds. The count lets a caller
					// divide for the mean; for example, 3 young GCs give 2 intervals.
					gcStats.setTotalYoungGCInterval(gcStats.getTotalYoungGCInterval() + GCUtil.timeDiffInMs(lastYoungGC, gcEvent) / 1000f);
					gcStats.setValidYoungGCIntervalCount(gcStats.getValidYoungGCIntervalCount() + 1);
				}
				lastYoungGC = gcEvent;
			} else if (gcEvent.getGcEventType() == GCEventType.FULL) {
				if (realTime != null) {
					fullGCTimeStats.add(realTime);
				}
				gcStats.setFullGCReclaimedSize(gcStats.getFullGCReclaimedSize() + reclaimed);
				if (lastFullGC != null) {
					gcStats.setTotalFullGCInterval(gcStats.getTotalFullGCInterval() + GCUtil.timeDiffInMs(lastFullGC, gcEvent) / 1000f);
					gcStats.setValidFullGCIntervalCount(gcStats.getValidFullGCIntervalCount() + 1);
				}
				lastFullGC = gcEvent;
			}
		}
		gcStats.setYoungGCTimeStats(youngGCTimeStats);
		gcStats.setFullGCTimeStats(fullGCTimeStats);
		gcStats.setTotalReclaimedSize(totalReclaimed);

		JVMHeapStats heapStats = new JVMHeapStats();
		// A log that never tells the allocated heap gives its peak use as the heap size.
		heapStats.setOverallSize(allocatedSize != null ? allocatedSize : peakSize);
		heapStats.setPeakOverallSize(peakSize);
		if (metaSpaceSize != null) {
			heapStats.setMetaSpaceSize(metaSpaceSize);
			heapStats.setPeakMetaSpaceSize(peakMetaSpaceSize);
		}
		heapStats.setTotalCreatedObjectsSize(createdSize);
		// Must be set before determinGCDurationPauseGraphs runs, because that method writes its
		// flag into this GCStats.
		heapStats.setGCStats(gcStats);
		heapStats.setAllocationStallStats(allocationStallStats(gcLog));
		determinGCDurationPauseGraphs(gcLog, heapStats);
		return heapStats;
	}

	/**
	 * Null for a log with no stalls. Stalls lacking a real time are skipped, so the stats returned
	 * can still be empty.
	 */
	private static GCTimeStats allocationStallStats(GCLog gcLog) {
		if (gcLog.getAllocationStalls() == null || gcLog.getAllocationStalls().isEmpty()) {
			return null;
		}
		GCTimeStats stallStats = new GCTimeStats();
		for (SimpleEvent stall : gcLog.getAllocationStalls()) {
			if (stall.getGcTime() != null && stall.getGcTime().getRealTime() != null) {
				stallStats.add(stall.getGcTime().getRealTime());
			}
		}
		return stallStats;
	}

	/**
	 * The pause graph is drawn beside the duration graph when events log their pause time apart.
	 */
	public static void determinGCDurationPauseGraphs(GCLog gcLog, JVMHeapStats heapStats) {
		boolean isPauseGraph = false;
		for (GCEvent gcEvent : gcLog.getGcEvents()) {
			// One event with a pause time is enough, and the loop stops there.
			if (gcEvent.getGcTime() != null && gcEvent.getGcTime().getPauseTime() != null) {
				isPauseGraph = true;
				break;
			}
		}
		heapStats.getGCStats().setPauseGCDurationGraph(isPauseGraph);
	}

	/**
	 * Keeps the larger value. A null candidate keeps the current value, and a null current takes
	 * the candidate.
	 */
	private static Long max(Long current, Long candidate) {
		if (candidate == null) {
			return current;
		}
		return (current == null || candidate > current) ? candidate : current;
	}
}
