package com.renvalor.util;

import java.util.List;

/**
 * Statistics of GC times (seconds), written as durations.
 */
public class Statistics {

	/**
	 * The standard deviation of the times; "n/a" without times.
	 */
	public static String computeStdDev(List<Float> times, boolean isNormalizedUnits) {
		if (times == null || times.isEmpty()) {
			return "n/a";
		}
		double mean = 0d;
		for (Float time : times) {
			mean += time;
		}
		mean /= times.size();
		double variance = 0d;
		for (Float time : times) {
			variance += (time - mean) * (time - mean);
		}
		variance /= times.size();
		return io.cyrizo.util.DataFormatter.prettyTime(Math.sqrt(variance) * 1000d, isNormalizedUnits);
	}

	/**
	 * The total over the count; "n/a" for no count.
	 */
	public static String computeAvgTime(float totalTime, int count, boolean isNormalizedUnits) {
		if (count <= 0) {
			return "n/a";
		}
		return io.cyrizo.util.DataFormatter.prettyTime(totalTime * 1000d / count, isNormalizedUnits);
	}
}
