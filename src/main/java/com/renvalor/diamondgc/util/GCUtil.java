package com.renvalor.diamondgc.util;

import com.renvalor.diamondgc.entity.GCEvent;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.parser.DiamondGCParserOrchestrator;

import java.util.List;

/**
 * Helpers over GC logs and events.
 */
public class GCUtil {

	/**
	 * Whether the lines are a GC log the program reads.
	 */
	public static boolean isGCLog(List<String> lines) {
		return DiamondGCParserOrchestrator.isZGCLog(lines);
	}

	/**
	 * The time the log spans, from its first event to its last, in ms.
	 */
	public static long rawJVMDuration(GCLog gcLog) {
		List<GCEvent> gcEvents = gcLog.getGcEvents();
		if (gcEvents == null || gcEvents.size() == 0) {
			return 0L;
		}
		return timeDiffInMs(gcEvents.get(0), gcEvents.get(gcEvents.size() - 1));
	}

	public static long timeDiffInMs(GCEvent earlierEvent, GCEvent laterEvent) {
		return laterEvent.getWhen().getTimeInMillis() - earlierEvent.getWhen().getTimeInMillis();
	}

	/**
	 * The heap used after the last event that tells it, in KB; null when none does.
	 */
	public static Long lastValidOverallHeapSize(GCLog gcLog) {
		List<GCEvent> gcEvents = gcLog.getGcEvents();
		for (int counter = gcEvents.size() - 1; counter >= 0; counter--) {
			Long endHeapSize = endHeapSize(gcEvents.get(counter));
			if (endHeapSize != null) {
				return endHeapSize;
			}
		}
		return null;
	}

	/**
	 * The heap used after the first event that tells it, in KB; null when none does.
	 */
	public static Long firstValidOverallHeapSize(GCLog gcLog) {
		for (GCEvent gcEvent : gcLog.getGcEvents()) {
			Long endHeapSize = endHeapSize(gcEvent);
			if (endHeapSize != null) {
				return endHeapSize;
			}
		}
		return null;
	}

	private static Long endHeapSize(GCEvent gcEvent) {
		return gcEvent.getOverallSize() == null ? null : gcEvent.getOverallSize().getEndHeapSize();
	}
}
