package com.renvalor.diamondgc.entity;

import java.util.List;

/**
 * GC time figures of a log, in seconds: all events, and for concurrent collectors their pauses and
 * concurrent phases apart.
 */
public class GCStats {
	private GCTimeStats gcTimeStats;
	private GCTimeStats pauseGCTimeStats;
	private GCTimeStats concurrentGCTimeStats;
	private List<GCEvent> longPauses;
	private List<GCDurationGroup> gcDurationGroups;
	private boolean pauseGCDurationGraph;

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
}
