package com.renvalor.diamondgc.entity;

import com.renvalor.diamondgc.parser.GCParserType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A parsed GC log: its events in order, the kind of log, and what was logged beside the events.
 */
public class GCLog {
	private List<GCEvent> gcEvents;
	private OtherParameters oParams;
	private GCParserType parserType;
	private List<SimpleEvent> allocationStalls = new ArrayList<SimpleEvent>();
	private JStatMetrics jstatMetrics;
	private CommandLineFlags commandLineFlags;
	private boolean g1GCLog;
	private boolean java9MultiLineGCLog;
	private boolean shenandoahGCLog;
	private boolean zGCLog;
	private boolean cmsGCLog;
	private boolean ibmGCLog;
	private boolean zingGCLog;
	private boolean androidGCLog;
	private boolean unifiedGCLog;
	private boolean metaspaceUCCRPresent;
	private boolean oomError;

	public List<GCEvent> getGcEvents() {
		return gcEvents;
	}

	public void setGcEvents(List<GCEvent> gcEvents) {
		this.gcEvents = gcEvents;
	}

	public void setOParams(OtherParameters oParams) {
		this.oParams = oParams;
	}

	public GCParserType getParserType() {
		return parserType;
	}

	public void setParserType(GCParserType parserType) {
		this.parserType = parserType;
	}

	public List<SimpleEvent> getAllocationStalls() {
		return allocationStalls;
	}

	public void addAllocationStall(SimpleEvent allocationStall) {
		allocationStalls.add(allocationStall);
	}

	public JStatMetrics getJstatMetrics() {
		return jstatMetrics;
	}

	/**
	 * Collectors that keep the whole heap as one space: ZGC and Shenandoah.
	 */
	public boolean isSingleGeneration() {
		return zGCLog || shenandoahGCLog;
	}

	public boolean isG1GCLog() {
		return g1GCLog;
	}

	public boolean isJava9MultiLineGCLog() {
		return java9MultiLineGCLog;
	}

	public boolean isShenandoahGCLog() {
		return shenandoahGCLog;
	}

	public boolean isZGCLog() {
		return zGCLog;
	}

	public void setZGCLog(Boolean zGCLog) {
		this.zGCLog = zGCLog;
	}

	public boolean isCMSGCLog() {
		return cmsGCLog;
	}

	public boolean isIBMGCLog() {
		return ibmGCLog;
	}

	public boolean isZingGCLog() {
		return zingGCLog;
	}

	public boolean isAndroidGCLog() {
		return androidGCLog;
	}

	public void setUnifiedGCLog(Boolean unifiedGCLog) {
		this.unifiedGCLog = unifiedGCLog;
	}

	public boolean isMetaspaceUCCRPresent() {
		return metaspaceUCCRPresent;
	}

	public void setMetaspaceUCCRPresent(Boolean metaspaceUCCRPresent) {
		this.metaspaceUCCRPresent = metaspaceUCCRPresent;
	}

	public boolean isOOMError() {
		return oomError;
	}

	public void setOOMError(Boolean oomError) {
		this.oomError = oomError;
	}

	/**
	 * The JVM's command line when the log prints it; JDK 17 ZGC logs do not, so null.
	 */
	public CommandLineFlags getCommandLineFlags() {
		return commandLineFlags;
	}

	/**
	 * The time of the first event; null without events.
	 */
	public GCEventCalendar getStartTimeStamp() {
		return (gcEvents == null || gcEvents.size() == 0) ? null : gcEvents.get(0).getWhen();
	}

	/**
	 * The time of the last event; null without events.
	 */
	public GCEventCalendar getEndTimeStamp() {
		return (gcEvents == null || gcEvents.size() == 0) ? null : gcEvents.get(gcEvents.size() - 1).getWhen();
	}

	/**
	 * How many GCs each cause started, by the cause's display text, in the order first seen.
	 */
	public Map<String, GCCauseData> getFailuresCount() {
		Map<String, GCCauseData> failuresCount = new LinkedHashMap<String, GCCauseData>();
		if (gcEvents == null) {
			return failuresCount;
		}
		for (GCEvent gcEvent : gcEvents) {
			if (gcEvent.getGCCauseType() != null) {
				failuresCount.computeIfAbsent(gcEvent.getGCCauseType().getDisplayText(), cause -> new GCCauseData()).increment();
			}
		}
		return failuresCount;
	}
}
