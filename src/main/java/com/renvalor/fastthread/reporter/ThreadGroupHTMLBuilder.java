package com.renvalor.fastthread.reporter;

import com.renvalor.fastthread.entity.AnalysisResult;
import com.renvalor.fastthread.entity.FThread;
import com.renvalor.fastthread.entity.ProblemCountDescription;
import com.renvalor.fastthread.entity.SameTypeThreads;
import com.renvalor.fastthread.entity.ThreadState;
import com.renvalor.fastthread.util.ProblemPrinter;
import com.renvalor.ycrash.report.ReportURL;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Threads by group (the threads of a pool share their name but for its number) and the pools
 * that are oversized or stuck.
 */
public class ThreadGroupHTMLBuilder {

	/**
	 * A group of fewer threads is not judged as a pool.
	 */
	public static final int MIN_POOL_SIZE = 10;
	public static final int POOL_PROBLEM_PERCENTAGE = 90;

	public static boolean threadGroupExist(AnalysisResult result) {
		return result.getThreadGroups() != null && !result.getThreadGroups().isEmpty();
	}

	/**
	 * A row per group with its states. A pool of which more than 90% of the threads wait is
	 * reported as oversized; one of which more than 90% are BLOCKED as blocked.
	 */
	public static StringBuilder toThreadGroupContent(AnalysisResult result, int threadDumpId, ProblemPrinter pc, HttpServletRequest request) {
		if (!threadGroupExist(result)) {
			return new StringBuilder(FastThreadHTMLReporter.NOT_REPORTED_IN_TD);
		}
		StringBuilder builder = new StringBuilder("<table class='table' id='threadPool'><tr><th>Thread Group</th><th>Thread Count</th><th>States</th></tr>");
		for (SameTypeThreads group : result.getThreadGroups()) {
			Map<ThreadState, Integer> states = states(group);
			String problem = "";
			int size = group.getThreads().size();
			if (size >= MIN_POOL_SIZE) {
				int waiting = states.getOrDefault(ThreadState.WAITING, 0) + states.getOrDefault(ThreadState.TIMED_WAITING, 0);
				int blocked = states.getOrDefault(ThreadState.BLOCKED, 0);
				if (FastThreadHTMLReporter.getPercentage(waiting, size) > POOL_PROBLEM_PERCENTAGE) {
					problem = "<br/>" + pc.addProblemCount(PCDescriptionFactory.buildThreadPoolDesc(pc, group.getType()));
				} else if (FastThreadHTMLReporter.getPercentage(blocked, size) > POOL_PROBLEM_PERCENTAGE) {
					String anchor = "<a href=\"threads.jsp?group=" + URLEncoder.encode(group.getType(), StandardCharsets.UTF_8) + "&dumpId=" + threadDumpId
							+ ReportURL.ycParam(request) + "\" target=\"_blank\"><u>";
					ProblemCountDescription pcDesc = PCDescriptionFactory.buildThreadPoolBlockedDesc(pc, anchor, group.getType() + " ");
					problem = "<br/>" + pc.addProblemCount(pcDesc);
				}
			}
			builder.append("<tr><td class='wrap'>").append(Beautician.escapeHtml(group.getType())).append(problem).append("</td><td>").append(size)
					.append("</td><td>");
			for (Map.Entry<ThreadState, Integer> state : states.entrySet()) {
				builder.append(state.getKey()).append(": ").append(state.getValue()).append("<br/>");
			}
			builder.append("</td></tr>");
		}
		return builder.append("</table>");
	}

	/**
	 * Chart points: the thread count of each group.
	 */
	public static String threadGroupJSON(List<SameTypeThreads> threadGroups) {
		return FastThreadHTMLReporter.threadStatesJSON(threadGroups, true);
	}

	/**
	 * Stacked columns: a series per state, a column per group.
	 */
	public static String threadGroup3DJSON(List<SameTypeThreads> threadGroups) {
		if (threadGroups == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (ThreadState state : ThreadState.values()) {
			StringBuilder points = new StringBuilder();
			for (SameTypeThreads group : threadGroups) {
				Integer count = states(group).get(state);
				if (count != null) {
					points.append("{ label: \"").append(Beautician.jsString(group.getType())).append("\", y: ").append(count).append(" }, ");
				}
			}
			if (points.length() > 0) {
				builder.append("{ type: \"stackedColumn\", name: \"").append(state).append("\", showInLegend: true, color: ")
						.append(FastThreadHTMLReporter.threadStateColor(state)).append(", dataPoints: [ ").append(points).append("] }, ");
			}
		}
		return builder.toString();
	}

	/**
	 * The states of the stacked columns' series, in their order.
	 */
	public static String threadGroup3DLegends(List<SameTypeThreads> threadGroups) {
		StringBuilder builder = new StringBuilder("[");
		for (ThreadState state : ThreadState.values()) {
			if (threadGroups != null && threadGroups.stream().anyMatch(group -> states(group).containsKey(state))) {
				builder.append(builder.length() > 1 ? ", " : "").append("\"").append(state).append("\"");
			}
		}
		return builder.append("]").toString();
	}

	private static Map<ThreadState, Integer> states(SameTypeThreads group) {
		Map<ThreadState, Integer> states = new LinkedHashMap<>();
		for (FThread thread : group.getThreads()) {
			states.merge(thread.getState() != null ? thread.getState() : ThreadState.UNABLE_DETERMINE, 1, Integer::sum);
		}
		return states;
	}
}
