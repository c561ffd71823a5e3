/*
 * Collects the GC time figures and reclaimed sizes of one log. The overall GCTimeStats arrives
 * through the constructor and backs the getGc* getters, which read it on every call. Young and
 * full stats start as new GCTimeStats objects and can be replaced through their setters. Pause and
 * concurrent stats, long pauses and duration groups stay null until set. Interval totals and their
 * valid counts are stored apart, and this class derives no average from them.
 */
package com.renvalor.diamondgc.entity;

import java.util.List;

/**
 * GC time figures of a log, in seconds: all events, and for concurrent collectors their pauses and
 * concurrent phases apart.
 */
public class GCStats {
	/**
	 * getGcCount, getGcTotalTime, getGcAvgTime and getGCMaxTime dereference this without a check,
	 * so it must not be null.
	 */
	private GCTimeStats gcTimeStats;
	/**
	 * These stay null until set, so unlike the young and full stats they need a null check before
	 * use.
	 */
	private GCTimeStats pauseGCTimeStats;
	private GCTimeStats concurrentGCTimeStats;
	private List<GCEvent> longPauses;
	private List<GCDurationGroup> gcDurationGroups;
	/**
	 * A plain flag kept beside the duration groups; nothing in this class links its value to the
	 * groups' contents.
	 */
	private boolean pauseGCDurationGraph;
	/**
	 * These start non-null, so the getYoungGC* and getFullGC* getters work before any setter is
	 * called.
	 */
	private GCTimeStats youngGCTimeStats = new GCTimeStats();
	private GCTimeStats fullGCTimeStats = new GCTimeStats();
	/**
	 * Sizes start at 0 and are only stored. totalReclaimedSize is not summed from the young and
	 * full sizes here, so each must be set on its own.
	 */
	private long youngGCReclaimedSize;
	private long fullGCReclaimedSize;
	private long totalReclaimedSize;
	/**
	 * Each interval total pairs with its valid count, and the average is total divided by count:
	 * 12.0 s over 4 valid intervals gives 3.0 s. With a count of 0, float division gives NaN or
	 * Infinity rather than an exception.
	 */
	private float totalYoungGCInterval;
	private int validYoungGCIntervalCount;
	private float totalFullGCInterval;
	private int validFullGCIntervalCount;

	/**
	 * Keeps the passed reference itself, so the getGc* getters reflect any later change to that
	 * object.
	 */
	public GCStats(GCTimeStats gcTimeStats) {
		this.gcTimeStats = gcTimeStats;
	}

	public int getGcCount() {
		return gcTimeStats.getCount();
	}

	public float getGcTotalTime() {
		return gcTimeStats.getTotalTime();
	}

	public float getGcAvgTime() {
		return gcTimeStats.getAvgTime();
	}

	public float getGCMaxTime() {
		return gcTimeStats.getMaxTime();
	}

	public GCTimeStats getPauseGCTimeStats() {
		return pauseGCTimeStats;
	}

	public void setPauseGCTimeStats(GCTimeStats pauseGCTimeStats) {
		this.pauseGCTimeStats = pauseGCTimeStats;
	}

	public GCTimeStats getConcurrentGCTimeStats() {
		return concurrentGCTimeStats;
	}

	public void setConcurrentGCTimeStats(GCTimeStats concurrentGCTimeStats) {
		this.concurrentGCTimeStats = concurrentGCTimeStats;
	}

	public List<GCEvent> getLongPauses() {
		return longPauses;
	}

	public void setLongPauses(List<GCEvent> longPauses) {
		this.longPauses = longPauses;
	}

	public List<GCDurationGroup> getGcDurationGroups() {
		return gcDurationGroups;
	}

	public void setGcDurationGroups(List<GCDurationGroup> gcDurationGroups) {
		this.gcDurationGroups = gcDurationGroups;
	}

	public boolean isPauseGCDurationGraph() {
		return pauseGCDurationGraph;
	}

	public void setPauseGCDurationGraph(boolean pauseGCDurationGraph) {
		this.pauseGCDurationGraph = pauseGCDurationGraph;
	}

	/**
	 * Young and full GC figures; sizes in KB, intervals (between two GCs of a kind) in seconds. Logs
	 * of single-generation collectors have events of neither kind.
	 */
	public void setYoungGCTimeStats(GCTimeStats youngGCTimeStats) {
		// This replaces the default object, and passing null makes every getYoungGC* getter throw.
		this.youngGCTimeStats = youngGCTimeStats;
	}

	public void setFullGCTimeStats(GCTimeStats fullGCTimeStats) {
		// Passing null here makes every getFullGC* getter throw.
		this.fullGCTimeStats = fullGCTimeStats;
	}

	public int getYoungGCCount() {
		return youngGCTimeStats.getCount();
	}

	public float getYoungGCCumulativeTime() {
		return youngGCTimeStats.getTotalTime();
	}

	public float getYoungGCAvgTime() {
		return youngGCTimeStats.getAvgTime();
	}

	public float getYoungGCMinTime() {
		return youngGCTimeStats.getMinTime();
	}

	public float getYoungGCMaxTime() {
		return youngGCTimeStats.getMaxTime();
	}

	/**
	 * Delegates to whichever object youngGCTimeStats holds at call time, so after
	 * setYoungGCTimeStats it reads the new object.
	 */
	public List<Float> getYoungGCTimes() {
		return youngGCTimeStats.getGcTimes();
	}

	public int getFullGCCount() {
		return fullGCTimeStats.getCount();
	}

	public float getFullGCCumulativeTime() {
		return fullGCTimeStats.getTotalTime();
	}

	public float getFullGCAvgTime() {
		return fullGCTimeStats.getAvgTime();
	}

	public float getFullGCMinTime() {
		return fullGCTimeStats.getMinTime();
	}

	public float getFullGCMaxTime() {
		return fullGCTimeStats.getMaxTime();
	}

	public List<Float> getFullGCTimes() {
		return fullGCTimeStats.getGcTimes();
	}

	public long getYoungGCReclaimedSize() {
		return youngGCReclaimedSize;
	}

	public void setYoungGCReclaimedSize(long youngGCReclaimedSize) {
		this.youngGCReclaimedSize = youngGCReclaimedSize;
	}

	public long getFullGCReclaimedSize() {
		return fullGCReclaimedSize;
	}

	public void setFullGCReclaimedSize(long fullGCReclaimedSize) {
		this.fullGCReclaimedSize = fullGCReclaimedSize;
	}

	/**
	 * What all GC events reclaimed, in KB.
	 */
	public long getTotalReclaimedSize() {
		return totalReclaimedSize;
	}

	public void setTotalReclaimedSize(long totalReclaimedSize) {
		this.totalReclaimedSize = totalReclaimedSize;
	}

	public float getTotalYoungGCInterval() {
		return totalYoungGCInterval;
	}

	public void setTotalYoungGCInterval(float totalYoungGCInterval) {
		this.totalYoungGCInterval = totalYoungGCInterval;
	}

	public int getValidYoungGCIntervalCount() {
		return validYoungGCIntervalCount;
	}

	public void setValidYoungGCIntervalCount(int validYoungGCIntervalCount) {
		this.validYoungGCIntervalCount = validYoungGCIntervalCount;
	}

	public float getTotalFullGCInterval() {
		return totalFullGCInterval;
	}

	public void setTotalFullGCInterval(float totalFullGCInterval) {
		this.totalFullGCInterval = totalFullGCInterval;
	}

	public int getValidFullGCIntervalCount() {
		return validFullGCIntervalCount;
	}

	public void setValidFullGCIntervalCount(int validFullGCIntervalCount) {
		this.validFullGCIntervalCount = validFullGCIntervalCount;
	}
}
