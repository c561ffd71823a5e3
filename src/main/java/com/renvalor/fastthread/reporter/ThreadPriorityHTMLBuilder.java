/*
 * Groups a dump's threads by priority and renders a table of counts. priorities() rebuilds the
 * counts on every call, so priorityExist and toPriorityContent each walk all of the dump's
 * threads.
 */
package com.renvalor.fastthread.reporter;

import com.renvalor.fastthread.entity.AnalysisResult;
import com.renvalor.fastthread.entity.FThread;

import java.util.Map;
import java.util.TreeMap;

/**
 * Threads by the Java priority their header gives ("prio=5").
 */
public class ThreadPriorityHTMLBuilder {

	public static boolean priorityExist(AnalysisResult result) {
		return !priorities(result).isEmpty();
	}

	/**
	 * A row per priority, highest first, with its thread count.
	 */
	public static StringBuilder toPriorityContent(AnalysisResult result) {
		Map<Integer, Integer> priorities = priorities(result);
		// An empty map, when no thread carries a priority, gives the placeholder cell instead of a
		// table.
		if (priorities.isEmpty()) {
			return new StringBuilder(FastThreadHTMLReporter.NOT_REPORTED_IN_TD);
		}
		StringBuilder builder = new StringBuilder("<table class='table'><tr><th>Priority</th><th>Thread Count</th></tr>");
		for (Map.Entry<Integer, Integer> priority : priorities.entrySet()) {
			builder.append("<tr><td>").append(priority.getKey()).append("</td><td>").append(priority.getValue()).append("</td></tr>");
		}
		return builder.append("</table>");
	}

	private static Map<Integer, Integer> priorities(AnalysisResult result) {
		// The comparator b - a sorts keys in descending order, so priorities 1, 10 and 5 come out
		// as rows 10, 5, 1. Threads without a priority are skipped rather than counted.
		Map<Integer, Integer> priorities = new TreeMap<>((a, b) -> b - a);
		for (FThread thread : result.getThreadDump().getThreads()) {
			if (thread.getPriority() != null) {
				priorities.merge(thread.getPriority(), 1, Integer::sum);
			}
		}
		return priorities;
	}
}
