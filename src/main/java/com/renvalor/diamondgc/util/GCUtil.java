package com.renvalor.diamondgc.util;

import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.diamondgc.entity.GCEvent;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.parser.DiamondGCParserOrchestrator;
import com.renvalor.diamondgc.reporter.DataFormatter;
import com.renvalor.diamondgc.reporter.ThroughputHTMLBuilder;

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

	/**
	 * The log's span in whole hours, e.g. "80 hrs", from one hour on; below that as a duration such
	 * as "12 min 24 sec".
	 */
	public static String toJVMDuration(GCLog gcLog) {
		long durationMs = rawJVMDuration(gcLog);
		if (durationMs >= 3600000L) {
			return (durationMs / 3600000L) + " hrs";
		}
		return DataFormatter.prettyTime(durationMs);
	}

	/**
	 * The log's span as a duration; in ms only when the units are normalized.
	 */
	public static String toJVMDurationPrettyFormat(GCLog gcLog, boolean isNormalizedUnits) {
		return io.cyrizo.util.DataFormatter.prettyTime(rawJVMDuration(gcLog), isNormalizedUnits);
	}

	/**
	 * Index of the first event that tells the heap used after it; -1 when none does.
	 */
	public static int firstValidOverallHeapSizeIndex(GCLog gcLog) {
		List<GCEvent> gcEvents = gcLog.getGcEvents();
		for (int counter = 0; counter < gcEvents.size(); counter++) {
			if (endHeapSize(gcEvents.get(counter)) != null) {
				return counter;
			}
		}
		return -1;
	}

	/**
	 * Index of the first event that tells the perm gen used after it; -1 when none does.
	 */
	public static int firstValidPermSize(GCLog gcLog) {
		List<GCEvent> gcEvents = gcLog.getGcEvents();
		for (int counter = 0; counter < gcEvents.size(); counter++) {
			if (gcEvents.get(counter).getPermGenSize() != null && gcEvents.get(counter).getPermGenSize().getEndHeapSize() != null) {
				return counter;
			}
		}
		return -1;
	}

	/**
	 * Index of the first event that tells the metaspace sizes (capacity -1 where the log omits it); -1
	 * when none does.
	 */
	public static int firstValidMetaspaceUCCR(GCLog gcLog) {
		List<GCEvent> gcEvents = gcLog.getGcEvents();
		for (int counter = 0; counter < gcEvents.size(); counter++) {
			if (gcEvents.get(counter).getMetaSpaceUCCR() != null) {
				return counter;
			}
		}
		return -1;
	}

	/**
	 * Index of the first event that tells the metaspace used after it; -1 when none does.
	 */
	public static int firstValidMetaspaceSize(GCLog gcLog) {
		List<GCEvent> gcEvents = gcLog.getGcEvents();
		for (int counter = 0; counter < gcEvents.size(); counter++) {
			if (gcEvents.get(counter).getMetaSpaceSize() != null && gcEvents.get(counter).getMetaSpaceSize().getEndHeapSize() != null) {
				return counter;
			}
		}
		return -1;
	}

	/**
	 * The report smiles when no problem was found.
	 */
	public static Boolean isHappyFace(GCAnalysisResult gcResult, ThroughputHTMLBuilder throughputHTMLBuilder, boolean isMemoryLeak,
			boolean isConsecutiveFullGC, boolean isLongPause, boolean isThroughputSuffering, boolean isMetadataGCThresholdHit,
			boolean isAppWaitingForResources, boolean isEvacuationFailure, boolean isSysMoreThanUserTime, boolean isSafePointFailure,
			boolean isAllocationStall, boolean isMetaSpaceMemoryLeak) {
		return !(isMemoryLeak || isConsecutiveFullGC || isLongPause || isThroughputSuffering || isMetadataGCThresholdHit
				|| isAppWaitingForResources || isEvacuationFailure || isSysMoreThanUserTime || isSafePointFailure || isAllocationStall
				|| isMetaSpaceMemoryLeak);
	}
}
