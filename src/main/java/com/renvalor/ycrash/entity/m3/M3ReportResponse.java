package com.renvalor.ycrash.entity.m3;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The GC charts of one JVM on the M3 metrics page: each chart's data points as text (empty when
 * there are none), and the GC metric records per metrics file.
 */
public class M3ReportResponse {
	private String GCThroughputJSON = "";
	private String GCPauseTimeJSON = "";
	private String GCCreationRateJSON = "";
	private Map<String, List<String>> gcMetrics = new HashMap<>();

	public String getGCThroughputJSON() {
		return GCThroughputJSON;
	}

	public String getGCPauseTimeJSON() {
		return GCPauseTimeJSON;
	}

	public String getGCCreationRateJSON() {
		return GCCreationRateJSON;
	}

	public Map<String, List<String>> getGcMetrics() {
		return gcMetrics;
	}
}
