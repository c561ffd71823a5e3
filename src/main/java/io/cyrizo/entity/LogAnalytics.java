/*
 * Holds the figures a parser fills for one view; CyriZo keeps one instance for the text view and
 * one for the table view.
 */
package io.cyrizo.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Figures of one view: statement and error counts, the error messages with how often each was seen,
 * and the time the log spans.
 */
public class LogAnalytics {
	private long totalStatements;
	/**
	 * Starts at zero and grows by one on each incrementErrorStatements call; no setter resets it.
	 */
	private long errorStatements;
	/**
	 * LinkedHashMap keeps messages in the order they were first put, and the getter hands out this
	 * live map for callers to fill.
	 */
	private Map<String, Integer> topErrors = new LinkedHashMap<>();
	/**
	 * The duration is kept twice, as raw milliseconds and as display text, and the setters do not
	 * keep the two in step.
	 */
	private long durationInMillis;
	private String duration;
	private String startTimestamp;
	private String endTimestamp;

	public long getTotalStatements() {
		return totalStatements;
	}

	public void setTotalStatements(long totalStatements) {
		this.totalStatements = totalStatements;
	}

	public long getErrorStatements() {
		return errorStatements;
	}

	public void incrementErrorStatements() {
		errorStatements++;
	}

	public Map<String, Integer> getTopErrors() {
		return topErrors;
	}

	public long getDurationInMillis() {
		return durationInMillis;
	}

	public void setDurationInMillis(long durationInMillis) {
		this.durationInMillis = durationInMillis;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(String startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public String getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(String endTimestamp) {
		this.endTimestamp = endTimestamp;
	}
}
