package com.renvalor.diamondgc.analyzer;

import com.renvalor.diamondgc.entity.GCEvent;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.entity.GCStats;
import com.renvalor.diamondgc.entity.GCTime;
import com.renvalor.entity.GCThreshold;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * The events that stopped the application longer than the user's pause limit, or
 * DEFAULT_LONG_PAUSE_MS without one.
 */
public class LongPauseAnalyzer extends BaseDiamondGCAnalyzer {

	public static final float DEFAULT_LONG_PAUSE_MS = 1000f;

	private GCStats gcStats;
	private GCThreshold threshold;

	public LongPauseAnalyzer(HttpServletRequest request) {
	}

	@Override
	public List<GCEvent> doAnalyze(GCLog gcLog, HttpServletRequest request) {
		float limitMs = (threshold != null && threshold.getPauseTime() > 0) ? threshold.getPauseTime() : DEFAULT_LONG_PAUSE_MS;
		// A collector that logs its pauses apart from its concurrent work only stops the application
		// for the pauses; otherwise the whole event is a pause.
		boolean isPauseLogged = gcStats != null && gcStats.getPauseGCTimeStats() != null && gcStats.getPauseGCTimeStats().getCount() > 0;
		List<GCEvent> longPauses = new ArrayList<GCEvent>();
		for (GCEvent gcEvent : gcLog.getGcEvents()) {
			GCTime gcTime = gcEvent.getGcTime();
			Float pause = gcTime == null ? null : (isPauseLogged ? gcTime.getPauseTime() : gcTime.getRealTime());
			if (pause != null && pause * 1000f > limitMs) {
				longPauses.add(gcEvent);
			}
		}
		return longPauses;
	}

	public void setGCStats(GCStats gcStats) {
		this.gcStats = gcStats;
	}

	public void setThreshold(GCThreshold threshold) {
		this.threshold = threshold;
	}
}
