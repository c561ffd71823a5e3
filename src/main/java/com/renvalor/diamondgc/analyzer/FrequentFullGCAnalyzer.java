/*
 * Collects the log's full GCs in log order and compares their mean spacing with five minutes. The
 * mean spacing is the span from the first full GC to the last, divided by the gaps between them.
 */
package com.renvalor.diamondgc.analyzer;

import com.renvalor.diamondgc.entity.GCEvent;
import com.renvalor.diamondgc.entity.GCEventType;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.util.GCUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Full GCs are frequent when there are at least MIN_FULL_GC_COUNT of them, on average less than
 * FIVE_MINUTES apart.
 */
public class FrequentFullGCAnalyzer extends BaseDiamondGCAnalyzer {

	public static final int MIN_FULL_GC_COUNT = 3;
	public static final long FIVE_MINUTES = 5 * 60 * 1000L;

	@Override
	public Boolean doAnalyze(GCLog gcLog, HttpServletRequest request) {
		List<GCEvent> fullGCEvents = new ArrayList<GCEvent>();
		for (GCEvent gcEvent : gcLog.getGcEvents()) {
			if (gcEvent.getGcEventType() == GCEventType.FULL) {
				fullGCEvents.add(gcEvent);
			}
		}
		// Fewer than three full GCs are never frequent; from three on, the divisor below is at
		// least 2.
		if (fullGCEvents.size() < MIN_FULL_GC_COUNT) {
			return Boolean.FALSE;
		}
		// Mean gap in whole ms. For example, full GCs at 0, 4 and 8 minutes give 480000 / 2 =
		// 240000, below 300000, so the result is true.
		long avgInterval = GCUtil.timeDiffInMs(fullGCEvents.get(0), fullGCEvents.get(fullGCEvents.size() - 1)) / (fullGCEvents.size() - 1);
		return avgInterval < FIVE_MINUTES;
	}
}
