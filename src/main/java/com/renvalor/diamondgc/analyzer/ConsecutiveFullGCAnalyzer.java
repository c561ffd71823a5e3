package com.renvalor.diamondgc.analyzer;

import com.renvalor.diamondgc.entity.ConsecutiveFullGCStats;
import com.renvalor.diamondgc.entity.ConsecutiveGCEvent;
import com.renvalor.diamondgc.entity.GCEvent;
import com.renvalor.diamondgc.entity.GCEventType;
import com.renvalor.diamondgc.entity.GCLog;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Finds the runs of at least MIN_CONSECUTIVE_FULL_GC_COUNT full GCs with no other GC between them.
 */
public class ConsecutiveFullGCAnalyzer extends BaseDiamondGCAnalyzer {

	public static final int MIN_CONSECUTIVE_FULL_GC_COUNT = 3;

	@Override
	public ConsecutiveFullGCStats doAnalyze(GCLog gcLog, HttpServletRequest request) {
		ConsecutiveFullGCStats stats = new ConsecutiveFullGCStats();
		List<GCEvent> run = new ArrayList<GCEvent>();
		for (GCEvent gcEvent : gcLog.getGcEvents()) {
			if (gcEvent.getGcEventType() == GCEventType.FULL) {
				run.add(gcEvent);
			} else {
				addRun(stats, run);
				run = new ArrayList<GCEvent>();
			}
		}
		// A run still open after the last event is a problem at the log's end.
		stats.setProblemAtEnd(addRun(stats, run));
		return stats;
	}

	private static boolean addRun(ConsecutiveFullGCStats stats, List<GCEvent> run) {
		if (run.size() < MIN_CONSECUTIVE_FULL_GC_COUNT) {
			return false;
		}
		stats.getConsecutiveGCEvents().add(new ConsecutiveGCEvent(run));
		return true;
	}
}
