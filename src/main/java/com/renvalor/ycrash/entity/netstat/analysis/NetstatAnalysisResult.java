package com.renvalor.ycrash.entity.netstat.analysis;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Socket counts of one netstat capture: in total, by state, and established connections by
 * foreign host (most first).
 */
public class NetstatAnalysisResult {

	private int totalConnections;
	private Map<String, Integer> stateCounts = new LinkedHashMap<>();
	private Map<String, Integer> foreignHostCounts = new LinkedHashMap<>();

	public void setTotalConnections(int totalConnections) {
		this.totalConnections = totalConnections;
	}

	public Map<String, Integer> getStateCounts() {
		return stateCounts;
	}

	public void setStateCounts(Map<String, Integer> stateCounts) {
		this.stateCounts = stateCounts;
	}

	public Map<String, Integer> getForeignHostCounts() {
		return foreignHostCounts;
	}

	public void setForeignHostCounts(Map<String, Integer> foreignHostCounts) {
		this.foreignHostCounts = foreignHostCounts;
	}
}
