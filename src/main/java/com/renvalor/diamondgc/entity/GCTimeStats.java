package com.renvalor.diamondgc.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Count, total, average, minimum and maximum of a set of GC times, in seconds.
 */
public class GCTimeStats {
	private int count;
	private float totalTime;
	private float minTime;
	private float maxTime;
	private List<Float> gcTimes = new ArrayList<Float>();

	public void add(float time) {
		if (count == 0 || time < minTime) {
			minTime = time;
		}
		if (time > maxTime) {
			maxTime = time;
		}
		totalTime += time;
		count++;
		gcTimes.add(time);
	}

	public int getCount() {
		return count;
	}

	public float getTotalTime() {
		return totalTime;
	}

	public float getAvgTime() {
		return count == 0 ? 0f : totalTime / count;
	}

	public float getMinTime() {
		return minTime;
	}

	public float getMaxTime() {
		return maxTime;
	}

	/**
	 * Every time added, in order.
	 */
	public List<Float> getGcTimes() {
		return gcTimes;
	}
}
