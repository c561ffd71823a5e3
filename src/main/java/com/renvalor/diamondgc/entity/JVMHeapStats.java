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
	private Long metaSpaceSize = 0L;
	private Long peakMetaSpaceSize = 0L;
	private Long totalCreatedObjectsSize;
	private Long totalPromotedObjectsSize;
	private GCTimeStats allocationStallStats;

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

	public void setGcSubTypesStats(Map<GCEventSubType, GCSubTypeStats> gcSubTypesStats) {
		this.gcSubTypesStats = gcSubTypesStats;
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

	public void setAndroidEventsStats(Map<String, GCTimeStats> androidEventsStats) {
		this.androidEventsStats = androidEventsStats;
	}

	/**
	 * The separate spaces of generational collectors. The logs read (ZGC) keep the whole heap as one
	 * space, so each is 0.
	 */
	public Long getYoungGenSize() {
		return 0L;
	}

	public Long getPeakYoungGenSize() {
		return 0L;
	}

	public Long getOldGenSize() {
		return 0L;
	}

	public Long getPeakOldGenSize() {
		return 0L;
	}

	public Long getHumongousGenSize() {
		return 0L;
	}

	public Long getPeakHumongousGenSize() {
		return 0L;
	}

	public Long getPermGenSize() {
		return 0L;
	}

	public Long getPeakPermGenSize() {
		return 0L;
	}

	/**
	 * Metaspace committed to the JVM, its largest over the log; 0 when the log does not tell it.
	 */
	public Long getMetaSpaceSize() {
		return metaSpaceSize;
	}

	public void setMetaSpaceSize(Long metaSpaceSize) {
		this.metaSpaceSize = metaSpaceSize;
	}

	/**
	 * The most metaspace used.
	 */
	public Long getPeakMetaSpaceSize() {
		return peakMetaSpaceSize;
	}

	public void setPeakMetaSpaceSize(Long peakMetaSpaceSize) {
		this.peakMetaSpaceSize = peakMetaSpaceSize;
	}

	/**
	 * What the application allocated over the log: the heap used before each GC less what was left
	 * after the GC before it. Null when no event tells its sizes.
	 */
	public Long getTotalCreatedObjectsSize() {
		return totalCreatedObjectsSize;
	}

	public void setTotalCreatedObjectsSize(Long totalCreatedObjectsSize) {
		this.totalCreatedObjectsSize = totalCreatedObjectsSize;
	}

	/**
	 * What young GCs moved to the old generation; null for single-generation logs.
	 */
	public Long getTotalPromotedObjectsSize() {
		return totalPromotedObjectsSize;
	}

	/**
	 * Times of the threads stalled for memory; null when there were none.
	 */
	public GCTimeStats getAllocationStallStats() {
		return allocationStallStats;
	}

	public void setAllocationStallStats(GCTimeStats allocationStallStats) {
		this.allocationStallStats = allocationStallStats;
	}
}
