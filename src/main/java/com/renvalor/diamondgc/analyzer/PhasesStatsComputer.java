package com.renvalor.diamondgc.analyzer;

import com.renvalor.diamondgc.entity.GCEvent;
import com.renvalor.diamondgc.entity.GCEventSubType;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.entity.GCTime;
import com.renvalor.diamondgc.entity.GCTimeStats;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Time stats per phase of a collector, and of all its pauses and all its concurrent phases. Here
 * each event is one phase, named by its sub type; collectors that log phases otherwise override
 * doAnalyze.
 */
public abstract class PhasesStatsComputer extends BaseDiamondGCAnalyzer {
	private Map<String, GCTimeStats> phasesStats = new LinkedHashMap<String, GCTimeStats>();
	private GCTimeStats pauseGCTimeStats = new GCTimeStats();
	private GCTimeStats concurrentGCTimeStats = new GCTimeStats();

	@Override
	public Object doAnalyze(GCLog gcLog, HttpServletRequest request) {
		for (GCEvent gcEvent : gcLog.getGcEvents()) {
			GCEventSubType subType = gcEvent.getGcEventSubType();
			if (subType != null) {
				addPhase(subType.getDisplayText(), !subType.isConcurrent(), gcEvent.getGcTime());
			}
		}
		return phasesStats;
	}

	protected void addPhase(String phaseName, boolean isPause, GCTime gcTime) {
		if (gcTime == null || gcTime.getRealTime() == null) {
			return;
		}
		float time = gcTime.getRealTime();
		phasesStats.computeIfAbsent(phaseName, name -> new GCTimeStats()).add(time);
		(isPause ? pauseGCTimeStats : concurrentGCTimeStats).add(time);
	}

	public Map<String, GCTimeStats> getPhasesStats() {
		return phasesStats;
	}

	public GCTimeStats getPauseGCTimeStats() {
		return pauseGCTimeStats;
	}

	public GCTimeStats getConcurrentGCTimeStats() {
		return concurrentGCTimeStats;
	}
}
