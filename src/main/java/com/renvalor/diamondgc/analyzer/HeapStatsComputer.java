package com.renvalor.diamondgc.analyzer;

import com.renvalor.diamondgc.entity.EventHeapSize;
import com.renvalor.diamondgc.entity.GCEvent;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.entity.GCStats;
import com.renvalor.diamondgc.entity.GCTimeStats;
import com.renvalor.diamondgc.entity.JVMHeapStats;

import javax.servlet.http.HttpServletRequest;

/**
 * The heap sizes of the whole log and the time stats of all its events.
 */
public class HeapStatsComputer extends BaseDiamondGCAnalyzer {

	@Override
	public JVMHeapStats doAnalyze(GCLog gcLog, HttpServletRequest request) {
		Long allocatedSize = null;
		Long peakSize = null;
		GCTimeStats gcTimeStats = new GCTimeStats();
		for (GCEvent gcEvent : gcLog.getGcEvents()) {
			EventHeapSize overallSize = gcEvent.getOverallSize();
			if (overallSize != null) {
				allocatedSize = max(allocatedSize, overallSize.getAllocatedSize());
				peakSize = max(peakSize, overallSize.getStartHeapSize());
			}
			if (gcEvent.getGcTime() != null && gcEvent.getGcTime().getRealTime() != null) {
				gcTimeStats.add(gcEvent.getGcTime().getRealTime());
			}
		}

		JVMHeapStats heapStats = new JVMHeapStats();
		// A log that never tells the allocated heap gives its peak use as the heap size.
		heapStats.setOverallSize(allocatedSize != null ? allocatedSize : peakSize);
		heapStats.setPeakOverallSize(peakSize);
		heapStats.setGCStats(new GCStats(gcTimeStats));
		determinGCDurationPauseGraphs(gcLog, heapStats);
		return heapStats;
	}

	/**
	 * The pause graph is drawn beside the duration graph when events log their pause time apart.
	 */
	public static void determinGCDurationPauseGraphs(GCLog gcLog, JVMHeapStats heapStats) {
		boolean isPauseGraph = false;
		for (GCEvent gcEvent : gcLog.getGcEvents()) {
			if (gcEvent.getGcTime() != null && gcEvent.getGcTime().getPauseTime() != null) {
				isPauseGraph = true;
				break;
			}
		}
		heapStats.getGCStats().setPauseGCDurationGraph(isPauseGraph);
	}

	private static Long max(Long current, Long candidate) {
		if (candidate == null) {
			return current;
		}
		return (current == null || candidate > current) ? candidate : current;
	}
}
