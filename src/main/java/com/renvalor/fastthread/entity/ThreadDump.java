package com.renvalor.fastthread.entity;

import com.renvalor.diamondgc.entity.JVMHeapStats;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One dump: its threads and the time it was taken (the line before "Full thread dump").
 */
public class ThreadDump {

	private Date timestamp;
	private List<FThread> threads = new ArrayList<>();
	private boolean forcedThreadDump;
	private boolean topStatsPresent;
	private JVMHeapStats heapStats;

	/**
	 * When the dump was taken; null when the dump does not say.
	 */
	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * The time of day the dump was taken, "10:30:05"; null when the dump does not say.
	 */
	public String getTimestampShortString() {
		return timestamp == null ? null : new SimpleDateFormat("HH:mm:ss").format(timestamp);
	}

	public List<FThread> getThreads() {
		return threads;
	}

	/**
	 * True for a forced (jstack -F) dump.
	 */
	public boolean isForcedThreadDump() {
		return forcedThreadDump;
	}

	/**
	 * True when top output gave CPU and memory for threads of this dump.
	 */
	public boolean isTopStatsPresent() {
		return topStatsPresent;
	}

	public void setTopStatsPresent(boolean topStatsPresent) {
		this.topStatsPresent = topStatsPresent;
	}

	/**
	 * The heap summary printed after the threads (sizes in KB); null when the dump has none.
	 */
	public JVMHeapStats getHeapStats() {
		return heapStats;
	}

	public void setHeapStats(JVMHeapStats heapStats) {
		this.heapStats = heapStats;
	}
}
