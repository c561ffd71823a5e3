/*
 * Reports a dump's threads split into daemon and non-daemon groups. It produces an HTML table with
 * counts, links and shares, plus the CanvasJS points and colour set for the chart. The groups come
 * from AnalysisResult.getThreadsDaemonStatus(). The table appears only when the groups hold at
 * least one thread, and chart points are delegated to FastThreadHTMLReporter.threadStatesJSON.
 */
package com.renvalor.fastthread.reporter;

import com.renvalor.fastthread.analyzer.ThreadDumpAnalysisOrchestrator;
import com.renvalor.fastthread.entity.AnalysisResult;
import com.renvalor.fastthread.entity.SameTypeThreads;
import com.renvalor.ycrash.report.ReportURL;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Daemon and non-daemon threads of a dump: the JVM does not wait for daemon threads to exit.
 */
public class ThreadDaemonHTMLBuilder {

	/**
	 * A list whose groups are all empty counts as absent, just like null, so the table falls back
	 * to the placeholder.
	 */
	public static boolean daemonStatusExist(AnalysisResult result) {
		return result.getThreadsDaemonStatus() != null && FastThreadHTMLReporter.getTotalThreadsCount(result.getThreadsDaemonStatus()) > 0;
	}

	public static StringBuilder toDaemonStatusContent(AnalysisResult result, int threadDumpId, HttpServletRequest request) {
		if (!daemonStatusExist(result)) {
			return new StringBuilder(FastThreadHTMLReporter.NOT_REPORTED_IN_TD);
		}
		List<SameTypeThreads> groups = result.getThreadsDaemonStatus();
		int total = FastThreadHTMLReporter.getTotalThreadsCount(groups);
		StringBuilder builder = new StringBuilder("<table class='table'><tr><th>Type</th><th>Thread Count</th><th>Percentage</th></tr>");
		for (SameTypeThreads group : groups) {
			// The cell shows the group type as it is, but the link's state parameter is the
			// lowercased type.
			builder.append("<tr><td>").append(group.getType()).append("</td><td><a href=\"same-state-threads.jsp?state=")
					.append(group.getType().toLowerCase()).append("&dumpId=").append(threadDumpId).append(ReportURL.ycParam(request))
					.append("\" target=\"_blank\">").append(group.getThreads().size()).append("</a></td><td>")
					.append(FastThreadHTMLReporter.getPercentage(group.getThreads().size(), total)).append("%</td></tr>");
		}
		return builder.append("</table>");
	}

	/**
	 * Chart points: the share of each group.
	 */
	public static String threadDaemonJSON(List<SameTypeThreads> daemonStatus) {
		return FastThreadHTMLReporter.threadStatesJSON(daemonStatus, false);
	}

	/**
	 * Chart colours: blue for daemon, orange for non-daemon threads.
	 */
	public static String threadDaemonColorset(List<SameTypeThreads> daemonStatus) {
		// With no groups, no colour set is declared at all.
		if (daemonStatus == null || daemonStatus.isEmpty()) {
			return "";
		}
		StringBuilder builder = new StringBuilder("CanvasJS.addColorSet(\"colorset-daemon\", [");
		for (SameTypeThreads group : daemonStatus) {
			// Colours are emitted in group order, so the n-th colour matches the n-th chart point.
			// Any type other than ThreadDumpAnalysisOrchestrator.DAEMON gets orange. Every entry,
			// the last included, ends with a comma.
			builder.append(ThreadDumpAnalysisOrchestrator.DAEMON.equals(group.getType()) ? "\"#337AB7\"," : "\"#E28E41\",");
		}
		return builder.append("]); ").toString();
	}
}
