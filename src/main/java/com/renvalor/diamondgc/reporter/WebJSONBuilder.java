/*
 * Static helpers that produce graph data. toGCJSON walks the log's events in order, keeps those of
 * the requested type and sub type that have a time, and asks value for the figure the data type
 * names; each non-null figure becomes one point through addPoint. toAllocationStallJSON does the
 * same for allocation stalls using their real time. durationTimeUnit picks a time unit from the
 * longest GC, and time and size turn raw seconds and KB into the graph's units.
 */
package com.renvalor.diamondgc.reporter;

import com.renvalor.diamondgc.entity.EventHeapSize;
import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.diamondgc.entity.GCEvent;
import com.renvalor.diamondgc.entity.GCEventSubType;
import com.renvalor.diamondgc.entity.GCEventType;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.entity.GCTime;
import com.renvalor.diamondgc.entity.JVMHeapStats;
import com.renvalor.diamondgc.entity.SimpleEvent;
import com.renvalor.diamondgc.entity.TimeUnitType;
import com.renvalor.diamondgc.util.GCUtil;
import com.renvalor.diamondgc.util.GraphDataFormatter;
import com.renvalor.util.ExceptionUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The data points of the report's graphs: "{x: <time in ms>, y: <value><extra>}" joined by commas,
 * to be put in a chart series' dataPoints. Events that do not tell the value are left out.
 */
public class WebJSONBuilder {
	private static final Logger s_logger = LogManager.getLogger(WebJSONBuilder.class);

	/**
	 * ms when the longest GC took under a second, else sec.
	 */
	public static TimeUnitType durationTimeUnit(GCAnalysisResult result) {
		try {
			// Any failure reading the stats, such as missing heap stats, falls through to SEC
			// below. For example, a longest GC of 0.35 s gives MS, and one of 2.1 s gives SEC.
			return result.getJVMHeapStats().getGCStats().getGCMaxTime() < 1f ? TimeUnitType.MS : TimeUnitType.SEC;
		} catch (Exception e) {
			s_logger.error("Failed to compute durationTimeUnit: " + ExceptionUtil.getDetails(e));
		}
		return TimeUnitType.SEC;
	}

	public static String toAllocationStallJSON(GCLog gcLog, TimeUnitType tu) {
		StringBuilder json = new StringBuilder();
		GraphDataFormatter formatter = new GraphDataFormatter();
		for (SimpleEvent stall : gcLog.getAllocationStalls()) {
			// Stalls that lack a timestamp or a duration are skipped rather than plotted as zero,
			// and stall points carry no extra text.
			if (stall.getWhen() != null && stall.getGcTime() != null && stall.getGcTime().getRealTime() != null) {
				addPoint(json, stall.getWhen().getTimeInMillis(), formatter.format(TimeUnitType.normalize(stall.getGcTime().getRealTime(), tu)), "");
			}
		}
		return json.toString();
	}

	/**
	 * Points of the events of the type (all for null) and sub type (all for null): times in the time
	 * unit, sizes in the bytes format (per second for rates).
	 */
	public static String toGCJSON(GCLog gcLog, GCEventType gcEventType, HTMLGCReporter.DataType dataType, String extra,
			BytesFormatter.Format bytesFormat, GraphDataFormatter formatter, JVMHeapStats heapStats, GCEventSubType gcEventSubType,
			TimeUnitType tu) {
		StringBuilder json = new StringBuilder();
		// previous tracks the event just before the current one in the whole log, not the last
		// matching one, so an allocation rate always spans two adjacent events.
		GCEvent previous = null;
		for (GCEvent gcEvent : gcLog.getGcEvents()) {
			if ((gcEventType == null || gcEvent.getGcEventType() == gcEventType)
					&& (gcEventSubType == null || gcEvent.getGcEventSubType() == gcEventSubType) && gcEvent.getWhen() != null) {
				// A null value means the event does not tell this figure, and no point is written
				// for it.
				Float value = value(gcEvent, previous, dataType, bytesFormat, tu);
				if (value != null) {
					addPoint(json, gcEvent.getWhen().getTimeInMillis(), formatter.format(value), extra);
				}
			}
			previous = gcEvent;
		}
		return json.toString();
	}

	public static String toGCJSON(GCLog gcLog, GCEventType gcEventType, HTMLGCReporter.DataType dataType, String extra,
			BytesFormatter.Format bytesFormat, JVMHeapStats heapStats) {
		// Uses a new formatter, no sub type filter and a null time unit.
		return toGCJSON(gcLog, gcEventType, dataType, extra, bytesFormat, new GraphDataFormatter(), heapStats, null, null);
	}

	private static Float value(GCEvent gcEvent, GCEvent previous, HTMLGCReporter.DataType dataType, BytesFormatter.Format bytesFormat,
			TimeUnitType tu) {
		GCTime gcTime = gcEvent.getGcTime();
		EventHeapSize overall = gcEvent.getOverallSize();
		// dataType must not be null, because a switch on a null enum throws NullPointerException.
		switch (dataType) {
			case REAL_TIME:
				return gcTime == null ? null : time(gcTime.getRealTime(), tu);
			case STW_TIME:
				return gcTime == null ? null : time(gcTime.getPauseTime() != null ? gcTime.getPauseTime() : gcTime.getRealTime(), tu);
			case USR_TIME:
				return gcTime == null ? null : time(gcTime.getUsrTime(), tu);
			case SYS_TIME:
				return gcTime == null ? null : time(gcTime.getSysTime(), tu);
			case RECLAIMED_BYTES:
				if (overall == null || overall.getStartHeapSize() == null || overall.getEndHeapSize() == null) {
					return null;
				}
				// Reclaimed is the whole heap's start minus its end, clamped at zero so a heap
				// that grew plots 0; a start of 800 KB and an end of 300 KB give scale(500).
				return bytesFormat.scale(Math.max(overall.getStartHeapSize() - overall.getEndHeapSize(), 0L));
			case PERMGEN_ALLOCATED:
				return gcEvent.getPermGenSize() == null ? null : size(gcEvent.getPermGenSize().getAllocatedSize(), bytesFormat);
			case PERMGEN_BEFORE_GC:
				return gcEvent.getPermGenSize() == null ? null : size(gcEvent.getPermGenSize().getStartHeapSize(), bytesFormat);
			case PERMGEN_AFTER_GC:
				return gcEvent.getPermGenSize() == null ? null : size(gcEvent.getPermGenSize().getEndHeapSize(), bytesFormat);
			case METASPACE_ALLOCATED:
				// When the event carries the used/committed metaspace figures, committed is used
				// as the allocated size in preference to the plain metaspace sizes.
				if (gcEvent.getMetaSpaceUCCR() != null) {
					return size(gcEvent.getMetaSpaceUCCR().getCommitted(), bytesFormat);
				}
				return gcEvent.getMetaSpaceSize() == null ? null : size(gcEvent.getMetaSpaceSize().getAllocatedSize(), bytesFormat);
			case METASPACE_BEFORE_GC:
				return gcEvent.getMetaSpaceSize() == null ? null : size(gcEvent.getMetaSpaceSize().getStartHeapSize(), bytesFormat);
			case METASPACE_AFTER_GC:
				// ZGC logs the metaspace used at the cycle's end.
				if (gcEvent.getMetaSpaceUCCR() != null) {
					return size(gcEvent.getMetaSpaceUCCR().getUsed(), bytesFormat);
				}
				return gcEvent.getMetaSpaceSize() == null ? null : size(gcEvent.getMetaSpaceSize().getEndHeapSize(), bytesFormat);
			case ALLOCATION_RATE:
				// Allocated since the previous GC, per second between the two.
				if (previous == null || previous.getWhen() == null || previous.getOverallSize() == null || overall == null
						|| previous.getOverallSize().getEndHeapSize() == null || overall.getStartHeapSize() == null) {
					return null;
				}
				// Events at the same moment or out of order give zero or negative ms and no point,
				// which also keeps the division below from dividing by zero.
				long ms = GCUtil.timeDiffInMs(previous, gcEvent);
				if (ms <= 0L) {
					return null;
				}
				// Example: the previous event ended at 300 KB and this one started at 1300 KB,
				// 2000 ms later, giving scale(1000) * 1000 / 2000, half the scaled amount per
				// second.
				return bytesFormat.scale(Math.max(overall.getStartHeapSize() - previous.getOverallSize().getEndHeapSize(), 0L)) * 1000f / ms;
			default:
				// Young, old and promotion figures: the logs read keep the heap as one space.
				return null;
		}
	}

	private static Float time(Float seconds, TimeUnitType tu) {
		// Converts seconds to tu; a missing time stays null, so the point is dropped.
		return seconds == null ? null : TimeUnitType.normalize(seconds, tu);
	}

	private static Float size(Long kb, BytesFormatter.Format bytesFormat) {
		return kb == null ? null : bytesFormat.scale(kb);
	}

	private static void addPoint(StringBuilder json, long x, String y, String extra) {
		// A comma goes only between points, and extra follows y directly inside the braces; two
		// points give {x: 1000, y: 1.5},{x: 2000, y: 2}.
		if (json.length() > 0) {
			json.append(",");
		}
		json.append("{x: ").append(x).append(", y: ").append(y).append(extra).append("}");
	}
}
