/*
 * Builds heap tips from inputs set before doAnalyze: heap stats from setHeapStats and cause
 * display data from setGCCauseStats. A missing input just skips its check, so with neither set the
 * list is empty.
 */
package com.renvalor.diamondgc.analyzer;

import com.renvalor.common.entity.Recommendation;
import com.renvalor.diamondgc.entity.GCCauseDisplayData;
import com.renvalor.diamondgc.entity.GCCauseType;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.entity.JVMHeapStats;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Heap size tips: a heap whose peak use comes near its size, or GCs started by threads stalled for
 * memory, asks for a larger heap.
 */
public class JVMSettingsAnalyzer extends BaseDiamondGCAnalyzer {

	public static final int HIGH_PEAK_PERCENTAGE = 90;

	private JVMHeapStats heapStats;
	private List<GCCauseDisplayData> gcCauseStats;
	private HttpServletRequest request;

	@Override
	public List<Recommendation> doAnalyze(GCLog gcLog, HttpServletRequest request) {
		List<Recommendation> recommendations = new ArrayList<Recommendation>();
		if (heapStats != null && heapStats.getOverallSize() != null && heapStats.getPeakOverallSize() != null
				&& heapStats.getPeakOverallSize() >= heapStats.getOverallSize() * (HIGH_PEAK_PERCENTAGE / 100f)) {
			recommendations.add(new Recommendation("At its peak the application used " + HIGH_PEAK_PERCENTAGE + "% or more of the heap.",
					"Increase the heap size (-Xmx)."));
		}
		if (gcCauseStats != null) {
			for (GCCauseDisplayData cause : gcCauseStats) {
				// Cause display data carries only the cause's text, so the allocation stall cause
				// is found by comparing display texts.
				if (GCCauseType.ALLOCATION_STALL.getDisplayText().equals(cause.getCause())) {
					recommendations.add(new Recommendation(cause.getCount() + " GCs were started by threads stalled for memory.",
							"Increase the heap size (-Xmx), or the concurrent GC threads (-XX:ConcGCThreads) so that GC keeps up with allocation."));
				}
			}
		}
		return recommendations;
	}

	public void setHeapStats(JVMHeapStats heapStats) {
		this.heapStats = heapStats;
	}

	public void setGCCauseStats(List<GCCauseDisplayData> gcCauseStats) {
		this.gcCauseStats = gcCauseStats;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}
}
