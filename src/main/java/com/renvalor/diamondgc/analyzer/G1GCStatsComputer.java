/*
 * Sums the real time and the heap reclaimed for each G1 event sub type, and keeps a running total
 * over all sub types. It also feeds each event into the inherited phase stats through addPhase.
 * Events with no sub type or no real time are left out of all three.
 */
package com.renvalor.diamondgc.analyzer;

import com.renvalor.diamondgc.entity.EventHeapSize;
import com.renvalor.diamondgc.entity.GCEvent;
import com.renvalor.diamondgc.entity.GCEventSubType;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.entity.GCSubTypeStats;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Time and reclaimed heap per kind of G1 event, and over all of them.
 */
public class G1GCStatsComputer extends PhasesStatsComputer {
	/**
	 * doAnalyze never resets this, so it grows with every event this instance has analyzed.
	 */
	private GCSubTypeStats totalStats = new GCSubTypeStats();

	@Override
	public Object doAnalyze(GCLog gcLog, HttpServletRequest request) {
		Map<GCEventSubType, GCSubTypeStats> subTypesStats = new LinkedHashMap<GCEventSubType, GCSubTypeStats>();
		for (GCEvent gcEvent : gcLog.getGcEvents()) {
			GCEventSubType subType = gcEvent.getGcEventSubType();
			if (subType == null || gcEvent.getGcTime() == null || gcEvent.getGcTime().getRealTime() == null) {
				continue;
			}
			float time = gcEvent.getGcTime().getRealTime();
			long reclaimed = reclaimed(gcEvent.getOverallSize());
			subTypesStats.computeIfAbsent(subType, type -> new GCSubTypeStats()).add(time, reclaimed);
			totalStats.add(time, reclaimed);
			// Fills the inherited per-phase and pause/concurrent totals, so getPhasesStats and its
			// siblings also work after this override.
			addPhase(subType.getDisplayText(), !subType.isConcurrent(), gcEvent.getGcTime());
		}
		return subTypesStats;
	}

	private static long reclaimed(EventHeapSize size) {
		if (size == null || size.getStartHeapSize() == null || size.getEndHeapSize() == null) {
			return 0L;
		}
		// Start size less end size of the event's overall heap, e.g. 512 - 128 = 384.
		return size.getStartHeapSize() - size.getEndHeapSize();
	}

	public GCSubTypeStats getTotalStats() {
		return totalStats;
	}
}
