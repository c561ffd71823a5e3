/*
 * Callers fill the three maps through their getters, keyed by column name in insertion order, and
 * set the sample count on its own.
 */
package com.renvalor.ycrash.entity.vmstat.analysis;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Per vmstat column: the average, lowest and highest value over the samples.
 */
public class VMStatAnalysisResult {

	private int sampleCount;
	/**
	 * Doubles rather than Longs, because an average of whole column values can fall between them:
	 * samples 3 and 4 average 3.5.
	 */
	private Map<String, Double> averages = new LinkedHashMap<>();
	private Map<String, Long> minimums = new LinkedHashMap<>();
	private Map<String, Long> maximums = new LinkedHashMap<>();

	public int getSampleCount() {
		return sampleCount;
	}

	public void setSampleCount(int sampleCount) {
		this.sampleCount = sampleCount;
	}

	public Map<String, Double> getAverages() {
		return averages;
	}

	public Map<String, Long> getMinimums() {
		return minimums;
	}

	public Map<String, Long> getMaximums() {
		return maximums;
	}
}
