package com.renvalor.diamondgc.entity;

import java.util.Map;

/**
 * Heap figures of a whole log (sizes in KB) and the statistics the analyzers add to them.
 */
public class JVMHeapStats {
	private Long overallSize;
	private Long peakOverallSize;
	private GCStats gcStats;
	private CpuTimeStats cpuTimeStats;
	private Map<GCEventSubType, GCSubTypeStats> gcSubTypesStats;
	private GCSubTypeStats totalGCSubTypeStats;
	private Map<String, GCTimeStats> phasesStats;
	private Map<String, GCTimeStats> androidEventsStats;

	/**
	 * The heap allocated to the JVM.
	 */
	public Long getOverallSize() {
		return overallSize;
	}

	public void setOverallSize(Long overallSize) {
		this.overallSize = overallSize;
	}

	/**
	 * The most heap used, before a GC.
	 */
	public Long getPeakOverallSize() {
		return peakOverallSize;
	}

	public void setPeakOverallSize(Long peakOverallSize) {
		this.peakOverallSize = peakOverallSize;
	}

	public GCStats getGCStats() {
		return gcStats;
	}

	public void setGCStats(GCStats gcStats) {
		this.gcStats = gcStats;
	}

	public CpuTimeStats getCpuTimeStats() {
		return cpuTimeStats;
	}

	public void setCpuTimeStats(CpuTimeStats cpuTimeStats) {
		this.cpuTimeStats = cpuTimeStats;
	}

	public Map<GCEventSubType, GCSubTypeStats> getGcSubTypesStats() {
		return gcSubTypesStats;
	}

	public void setGcSubTypesStats(Map<GCEventSubType, GCSubTypeStats> gcSubTypesStats) {
		this.gcSubTypesStats = gcSubTypesStats;
	}

	public GCSubTypeStats getTotalGCSubTypeStats() {
		return totalGCSubTypeStats;
	}

	public void setTotalGCSubTypeStats(GCSubTypeStats totalGCSubTypeStats) {
		this.totalGCSubTypeStats = totalGCSubTypeStats;
	}

	/**
	 * Time stats per phase name of the collector.
	 */
	public Map<String, GCTimeStats> getPhasesStats() {
		return phasesStats;
	}

	public void setPhasesStats(Map<String, GCTimeStats> phasesStats) {
		this.phasesStats = phasesStats;
	}

	public Map<String, GCTimeStats> getAndroidEventsStats() {
		return androidEventsStats;
	}

	public void setAndroidEventsStats(Map<String, GCTimeStats> androidEventsStats) {
		this.androidEventsStats = androidEventsStats;
	}
}
