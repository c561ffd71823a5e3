/*
 * Builds one dump's report page. buildContent fetches the dump's AnalysisResult from the session,
 * then asks FastThreadHTMLReporter and the static builders for each section in a fixed order,
 * appending the non-empty ones under their titles. A fresh pc is made on each call and passed to
 * the sections that report problems. A missing result or any exception is logged, and sections
 * appended before an exception stay in the content.
 */
package com.renvalor.fastthread.reporter;

import com.renvalor.fastthread.entity.AnalysisResult;
import com.renvalor.fastthread.util.ProblemPrinter;
import com.renvalor.util.AppOffering;
import com.renvalor.util.ExceptionUtil;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The sections of one dump's report, built once after the analysis, and the problems they found
 * (pc).
 */
public class PatternsHTMLBuilder {
	private static final Logger s_logger = LogManager.getLogger(PatternsHTMLBuilder.class);

	public ProblemPrinter pc;
	/**
	 * Never cleared, so calling buildContent twice on one instance appends both reports.
	 */
	private final StringBuilder content = new StringBuilder();

	/**
	 * Builds the report of the dump stored in the session as the dumpNumber-th result of the
	 * request's upload.
	 */
	public void buildContent(HttpSession session, int dumpNumber, HttpServletRequest request) {
		pc = new ProblemPrinter(AppOffering.displayFTPremiumFeature(request));
		// The key is the analysis-result prefix plus dumpNumber, passed through
		// SessionReportManager.key with the request; the result must have been stored under a key
		// computed the same way.
		AnalysisResult result = (AnalysisResult) session.getAttribute(SessionReportManager.key(request, SessionReportManager.ANALYSIS_RESULT + dumpNumber));
		if (result == null) {
			s_logger.error("No analysis result of dump " + dumpNumber + " in the session");
			return;
		}
		FastThreadHTMLReporter reporter = new FastThreadHTMLReporter(request);
		// Some builders take the dump number as text, others as an int.
		String dumpId = String.valueOf(dumpNumber);
		try {
			section("Thread count", reporter.toThreadCountConent(dumpNumber, request));
			section("Thread states", reporter.toThreadStatesContent(dumpNumber, request));
			section("Deadlocks", reporter.toDeadLocksContent(result.getDeadLocks(), dumpNumber, pc, request));
			section("Circular deadlocks", reporter.toCircularDeadLocksContent(result.getCircularDeadLocks(), dumpNumber, pc, request));
			section("Blocking threads", entries(reporter.buildTransitiveNodes(result.getTransitiveLocks(), dumpId, pc, request)));
			// Kept in a variable because the Finalizer section below also takes this map.
			Map<String, List<String>> leprechaun = reporter.toLeprechaunTrapContent(result, dumpNumber, pc, request);
			section("Finalizer blocked", entries(leprechaun));
			section("Finalizer", reporter.toNoMadContent(result, leprechaun, pc, dumpNumber, request));
			section("Identical stack traces", reporter.toRepeatingStackTraceContent(result, dumpId, pc, request));
			section("Last executed methods", reporter.toTopMethodsContent(dumpNumber, result, result.getThreadDump(), pc, request));
			// With per-thread top data the CPU section is built from it; otherwise
			// toAthleteContent fills it.
			section("CPU consuming threads", result.getThreadDump().isTopStatsPresent() ? reporter.buildResourceConsumptionContent(result, dumpNumber, pc, request)
					: reporter.toAthleteContent(result, dumpNumber, pc, request));
			section("GC threads", reporter.toGCThreadsContent(result, dumpNumber, pc, request));
			section("Exceptions", reporter.toExceptionContent(result, dumpNumber, pc, request));
			section("Daemon and non-daemon threads", ThreadDaemonHTMLBuilder.toDaemonStatusContent(result, dumpNumber, request));
			section("Thread groups", ThreadGroupHTMLBuilder.toThreadGroupContent(result, dumpNumber, pc, request));
			// WebLogic, priority and heap sections are only requested when the result has data for
			// them.
			if (result.getWeblogicThreadStates() != null && !result.getWeblogicThreadStates().isEmpty()) {
				section("WebLogic threads", reporter.toWeblogicThreadStatesContent(result, dumpNumber, pc, request));
			}
			section("Stack length", reporter.buildLengthyContent(result, dumpId, pc, request));
			section("My patterns", reporter.toMyPatterns(dumpNumber, request));
			if (ThreadPriorityHTMLBuilder.priorityExist(result)) {
				section("Thread priorities", ThreadPriorityHTMLBuilder.toPriorityContent(result));
			}
			if (result.getThreadDump().getHeapStats() != null) {
				section("Heap", HeapStatsHTMLBuilder.toHeapStatsContent(result.getThreadDump().getHeapStats()));
			}
		} catch (Exception e) {
			s_logger.error("Failed to build the report of dump " + dumpNumber + ": " + ExceptionUtil.getDetails(e));
		}
	}

	/**
	 * The sections' HTML, each under its title.
	 */
	public String getContent() {
		return content.toString();
	}

	private void section(String title, CharSequence html) {
		// Null and empty HTML are skipped, so a builder that found nothing adds no title.
		if (html != null && html.length() > 0) {
			content.append("<div class='section'><h3>").append(title).append("</h3>").append(html).append("</div>");
		}
	}

	/**
	 * The entries of the lock graph sections: the title linked to the graph's page, then the
	 * problem text.
	 */
	static String entries(Map<String, List<String>> entries) {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, List<String>> entry : entries.entrySet()) {
			// Each value needs at least two items, the link text then the problem text; fewer
			// throws IndexOutOfBoundsException, which buildContent's catch logs.
			builder.append("<p><a href=\"").append(entry.getKey()).append("\" target=\"_blank\">").append(entry.getValue().get(0)).append("</a><br/>")
					.append(entry.getValue().get(1)).append("</p>");
		}
		return builder.toString();
	}
}
