/*
 * Holds the computed figures of one access log and only stores values. The two maps are handed out
 * live, so editing what a getter returns changes this result.
 */
package com.renvalor.ycrash.entity.accesslog.analysis;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Figures of one access log: the requests and bytes served, the time span, requests by status
 * code and by URL (most requested first).
 */
public class AccessLogAnalysisResult {

	private int totalRequests;
	private long totalBytes;
	/**
	 * Kept as text; start and end are not parsed or compared here.
	 */
	private String startTime;
	private String endTime;
	/**
	 * A LinkedHashMap keeps entries in insertion order; a setter call can swap in a map without
	 * that order guarantee.
	 */
	private Map<Integer, Integer> statusCounts = new LinkedHashMap<>();
	private Map<String, Integer> urlCounts = new LinkedHashMap<>();

	public void setTotalRequests(int totalRequests) {
		this.totalRequests = totalRequests;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public Map<Integer, Integer> getStatusCounts() {
		return statusCounts;
	}

	public void setStatusCounts(Map<Integer, Integer> statusCounts) {
		this.statusCounts = statusCounts;
	}

	public Map<String, Integer> getUrlCounts() {
		return urlCounts;
	}

	public void setUrlCounts(Map<String, Integer> urlCounts) {
		this.urlCounts = urlCounts;
	}
}
