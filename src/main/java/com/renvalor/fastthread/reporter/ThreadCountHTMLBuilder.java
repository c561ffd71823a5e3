/*
 * Renders one dump's thread-count panel and its thread-state tables as HTML fragments.
 * toThreadCountConent counts daemon threads itself and embeds the total from toThreadCount. Both
 * state tables fall back to FastThreadHTMLReporter.NOT_REPORTED_IN_TD when the list is null or
 * empty. In the WebLogic table, STUCK groups are first passed to the shared ProblemPrinter, so
 * their problem lines appear above the table.
 */
package com.renvalor.fastthread.reporter;

import com.renvalor.fastthread.entity.FThread;
import com.renvalor.fastthread.entity.ProblemCountDescription;
import com.renvalor.fastthread.entity.SameTypeThreads;
import com.renvalor.fastthread.entity.ThreadDump;
import com.renvalor.fastthread.entity.WeblogicThreadState;
import com.renvalor.fastthread.util.ProblemPrinter;
import com.renvalor.ycrash.report.ReportURL;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * The thread count of a dump and its threads by state.
 */
public class ThreadCountHTMLBuilder {

	/**
	 * The result holds only the digits of the list size, for example "15", so callers can append
	 * it inside their own markup.
	 */
	public static StringBuilder toThreadCount(ThreadDump threadDump) {
		return new StringBuilder(String.valueOf(threadDump.getThreads().size()));
	}

	/**
	 * "15 threads (2 daemon)", and when the dump was taken.
	 */
	public static StringBuilder toThreadCountConent(ThreadDump threadDump, HttpServletRequest request) {
		// This is a single pass over the same list that toThreadCount measures, so the daemon
		// figure can never exceed the total shown beside it.
		int daemons = 0;
		for (FThread thread : threadDump.getThreads()) {
			daemons += thread.isDaemon() ? 1 : 0;
		}
		StringBuilder builder = new StringBuilder("<div class='panel new-panel'><span class='ft-huge'>").append(toThreadCount(threadDump))
				.append("</span> threads (").append(daemons).append(" daemon)");
		// The " at ..." suffix is added only when the dump has a short timestamp; otherwise the
		// panel ends right after the daemon count.
		if (threadDump.getTimestampShortString() != null) {
			builder.append(" at ").append(threadDump.getTimestampShortString());
		}
		return builder.append("</div>");
	}

	/**
	 * A row per state: the count, linked to the threads in that state, and its share.
	 */
	public static StringBuilder toThreadStatesContent(List<SameTypeThreads> threadStates, String dumpId, HttpServletRequest request) {
		// Null and empty lists both give the placeholder cell, so no header row is ever shown
		// without data rows.
		if (threadStates == null || threadStates.isEmpty()) {
			return new StringBuilder(FastThreadHTMLReporter.NOT_REPORTED_IN_TD);
		}
		// Every row's percentage is taken against this total. For example, a state holding 3 of 12
		// counted threads shows getPercentage(3, 12).
		int total = FastThreadHTMLReporter.getTotalThreadsCount(threadStates);
		StringBuilder builder = new StringBuilder("<table class='table'><tr><th>State</th><th>Thread Count</th><th>Percentage</th></tr>");
		for (SameTypeThreads state : threadStates) {
			// The state name is HTML-escaped in the cell. The link carries the state, the dumpId
			// and whatever ReportURL.ycParam adds for this request.
			builder.append("<tr><td>").append(Beautician.escapeHtml(state.getType())).append("</td><td><a href=\"same-state-threads.jsp?state=")
					.append(state.getType()).append("&dumpId=").append(dumpId).append(ReportURL.ycParam(request)).append("\" target=\"_blank\">")
					.append(state.getThreads().size()).append("</a></td><td>")
					.append(FastThreadHTMLReporter.getPercentage(state.getThreads().size(), total)).append("%</td></tr>");
		}
		return builder.append("</table>");
	}

	/**
	 * A row per WebLogic state; STUCK threads are reported as a problem.
	 */
	public static StringBuilder toWeblogicThreadStatesContent(List<SameTypeThreads> weblogicThreadStates, String dumpId, ProblemPrinter pc, HttpServletRequest request) {
		if (weblogicThreadStates == null || weblogicThreadStates.isEmpty()) {
			return new StringBuilder(FastThreadHTMLReporter.NOT_REPORTED_IN_TD);
		}
		StringBuilder builder = new StringBuilder();
		// This first pass only reports problems: each STUCK group gets a problem line and a break,
		// placed before the table. The type must equal WeblogicThreadState.STUCK.toString()
		// exactly.
		for (SameTypeThreads state : weblogicThreadStates) {
			if (WeblogicThreadState.STUCK.toString().equals(state.getType())) {
				ProblemCountDescription pcDesc = PCDescriptionFactory.buildWeblogicStuckDescription(state.getThreads().size(), dumpId, pc, request);
				builder.append(pc.addProblemCount(pcDesc)).append("<br/>");
			}
		}
		builder.append("<table class='table'><tr><th>WebLogic state</th><th>Thread Count</th></tr>");
		// This second pass lists every group, STUCK included, with plain counts and no links or
		// percentages.
		for (SameTypeThreads state : weblogicThreadStates) {
			builder.append("<tr><td>").append(state.getType()).append("</td><td>").append(state.getThreads().size()).append("</td></tr>");
		}
		return builder.append("</table>");
	}
}
