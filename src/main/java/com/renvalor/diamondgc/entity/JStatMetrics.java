package com.renvalor.diamondgc.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * GC figures sampled by jstat instead of read from GC events; logs of events carry none. Each
 * sample holds jstat's running totals: GC time (GCT, seconds) and GC count (YGC + FGC).
 */
public class JStatMetrics {
	private List<Float> gcTimes = new ArrayList<Float>();
	private List<Integer> gcCounts = new ArrayList<Integer>();

	public void addSample(float gcTime, int gcCount) {
		gcTimes.add(gcTime);
		gcCounts.add(gcCount);
	}

	/**
	 * GC time between the first and the last sample, in seconds.
	 */
	public float computeTotalGCTime() {
		return gcTimes.isEmpty() ? 0f : gcTimes.get(gcTimes.size() - 1) - gcTimes.get(0);
	}

	/**
	 * GCs between the first and the last sample.
	 */
	public int computeTotalGCCount() {
		return gcCounts.isEmpty() ? 0 : gcCounts.get(gcCounts.size() - 1) - gcCounts.get(0);
	}
}
