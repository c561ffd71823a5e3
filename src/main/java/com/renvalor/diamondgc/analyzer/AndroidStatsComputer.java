/*
 * Groups the real times of Android (ART) GC events by the display text of their cause, keeping
 * causes in the order first seen. Any other log gives an empty map, never null, so callers need no
 * null check.
 */
package com.renvalor.diamondgc.analyzer;

import com.renvalor.diamondgc.entity.GCEvent;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.entity.GCTimeStats;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Time stats per GC cause of Android (ART) logs; empty for other logs.
 */
public class AndroidStatsComputer extends BaseDiamondGCAnalyzer {

	@Override
	public Map<String, GCTimeStats> doAnalyze(GCLog gcLog, HttpServletRequest request) {
		Map<String, GCTimeStats> eventsStats = new LinkedHashMap<String, GCTimeStats>();
		if (!gcLog.isAndroidGCLog()) {
			return eventsStats;
		}
		for (GCEvent gcEvent : gcLog.getGcEvents()) {
			// Events missing a cause or a real time are skipped, so counts cover only timed events
			// that name a cause.
			if (gcEvent.getGCCauseType() != null && gcEvent.getGcTime() != null && gcEvent.getGcTime().getRealTime() != null) {
				eventsStats.computeIfAbsent(gcEvent.getGCCauseType().getDisplayText(), cause -> new GCTimeStats()).add(gcEvent.getGcTime().getRealTime());
			}
		}
		return eventsStats;
	}
}
