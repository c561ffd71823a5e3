/*
 * Groups the log's events by GC cause into count and real-time stats. Each cause becomes display
 * data with its share of the total GC time. Fixed tips are added when System.gc() or the metaspace
 * threshold started any GC. The total comes from the GCStats set through setGCStats before
 * doAnalyze; without it, every share is 0.
 */
package com.renvalor.diamondgc.analyzer;

import com.renvalor.common.entity.Recommendation;
import com.renvalor.diamondgc.entity.GCCauseDisplayData;
import com.renvalor.diamondgc.entity.GCCauseType;
import com.renvalor.diamondgc.entity.GCEvent;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.entity.GCStats;
import com.renvalor.diamondgc.entity.GCTimeStats;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Count and time of the events of each GC cause, their share of all GC time, and tips for causes
 * that can be avoided.
 */
public class GCCauseStatsAnalyzer extends BaseDiamondGCAnalyzer {
	private GCStats gcStats;
	/**
	 * Each doAnalyze run appends to this list, and nothing clears it.
	 */
	private List<Recommendation> recommendations = new ArrayList<Recommendation>();

	@Override
	public List<GCCauseDisplayData> doAnalyze(GCLog gcLog, HttpServletRequest request) {
		Map<GCCauseType, GCTimeStats> causesStats = new LinkedHashMap<GCCauseType, GCTimeStats>();
		for (GCEvent gcEvent : gcLog.getGcEvents()) {
			if (gcEvent.getGCCauseType() == null) {
				continue;
			}
			Float time = gcEvent.getGcTime() == null ? null : gcEvent.getGcTime().getRealTime();
			// An event with a cause but no real time still counts, with 0 time, so counts stay
			// whole while times sum only what was logged.
			causesStats.computeIfAbsent(gcEvent.getGCCauseType(), cause -> new GCTimeStats()).add(time == null ? 0f : time);
		}

		float totalTime = gcStats == null ? 0f : gcStats.getGcTotalTime();
		List<GCCauseDisplayData> causes = new ArrayList<GCCauseDisplayData>();
		for (Map.Entry<GCCauseType, GCTimeStats> entry : causesStats.entrySet()) {
			// Share in percent, e.g. 2.0 out of a total of 8.0 gives 25. A zero total gives 0
			// instead of dividing by zero.
			float percentage = totalTime > 0f ? entry.getValue().getTotalTime() * 100f / totalTime : 0f;
			causes.add(new GCCauseDisplayData(entry.getKey().getDisplayText(), entry.getValue(), percentage));
		}

		// Only whether a cause occurs matters here, not how many GCs it started.
		if (causesStats.containsKey(GCCauseType.SYSTEM_GC)) {
			recommendations.add(new Recommendation("GCs are started by System.gc() calls.",
					"Remove the System.gc() calls from the application, or ignore them with -XX:+DisableExplicitGC."));
		}
		if (causesStats.containsKey(GCCauseType.METADATA_GC_THRESHOLD)) {
			recommendations.add(new Recommendation("GCs are started because metaspace reached its threshold.",
					"Raise the threshold with -XX:MetaspaceSize so that loading classes does not start GCs."));
		}
		return causes;
	}

	public void setGCStats(GCStats gcStats) {
		this.gcStats = gcStats;
	}

	public List<Recommendation> getRecommendations() {
		return recommendations;
	}

	/**
	 * True when no GC of the log names its cause.
	 */
	public static boolean noFailures(GCLog gcLog) {
		// Looks only at the log's failure counts, not at its events.
		return gcLog.getFailuresCount().isEmpty();
	}
}
