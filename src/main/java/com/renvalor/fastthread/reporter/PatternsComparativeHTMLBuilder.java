/*
 * Builds the comparison page of several dumps into one content buffer. buildContent creates the
 * problem printer pc and stores the latest dump's id as a request attribute, then appends the
 * Dumps, Threads looping and Threads stuck sections in that order. A section is appended only when
 * it produced HTML, and problem descriptions pass through pc as they are built. Any exception is
 * logged and leaves whatever content was already appended.
 */
package com.renvalor.fastthread.reporter;

import com.renvalor.fastthread.entity.AnalysisResult;
import com.renvalor.fastthread.entity.FThread;
import com.renvalor.fastthread.entity.MultiDumpAnalysisResult;
import com.renvalor.fastthread.entity.SameThreadAcrossDumps;
import com.renvalor.fastthread.util.ProblemPrinter;
import com.renvalor.fastthread.util.ThreadUtil;
import com.renvalor.util.AppOffering;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.ycrash.report.ReportURL;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The sections of the comparison of several dumps, and the problems found across them (pc):
 * threads looping, threads stuck and blocked threads growing in number.
 */
public class PatternsComparativeHTMLBuilder {
	private static final Logger s_logger = LogManager.getLogger(PatternsComparativeHTMLBuilder.class);

	/**
	 * Blocked threads growing over at least this many dumps are reported.
	 */
	public static final int ADDITIVE_DUMPS = 3;

	/**
	 * Public, and replaced on each buildContent call, so it should be read after that call.
	 */
	public ProblemPrinter pc;
	/**
	 * Never cleared, so a second buildContent on the same instance appends after the first.
	 */
	private final StringBuilder content = new StringBuilder();

	public void buildContent(MultiDumpAnalysisResult multiResult, HttpServletRequest request) {
		pc = new ProblemPrinter(AppOffering.displayFTPremiumFeature(request));
		try {
			List<AnalysisResult> results = multiResult.getAnalysisResults();
			// Set before any section is built, taking the last result as the latest dump; an empty
			// result list throws here, the catch logs it, and no content is produced.
			request.setAttribute(BaseFastThreadComparativeReporter.LATEST_DUMP_ID, results.get(results.size() - 1).getThreadDumpId());
			section("Dumps", dumps(multiResult, request));
			section("Threads looping", looping(multiResult, request));
			section("Threads stuck", stuck(multiResult, request));
		} catch (Exception e) {
			s_logger.error("Failed to build the comparison: " + ExceptionUtil.getDetails(e));
		}
	}

	public String getContent() {
		return content.toString();
	}

	private void section(String title, CharSequence html) {
		if (html.length() > 0) {
			content.append("<div class='section'><h3>").append(title).append("</h3>").append(html).append("</div>");
		}
	}

	/**
	 * A row per dump linking to its report; blocked threads growing from dump to dump are
	 * reported.
	 */
	private StringBuilder dumps(MultiDumpAnalysisResult multiResult, HttpServletRequest request) {
		StringBuilder builder = new StringBuilder("<table class='table'><tr><th>Dump</th><th>Threads</th><th>BLOCKED</th></tr>");
		List<AnalysisResult> results = multiResult.getAnalysisResults();
		// growing is the length of the current run of dumps whose blocked count rose over the
		// previous dump, counting the run's first dump; the start value of -1 for previousBlocked
		// makes the first dump open a run of 1.
		int growing = 1;
		int previousBlocked = -1;
		for (AnalysisResult result : results) {
			int blocked = ThreadUtil.getBlockedThreads(result.getThreadStates()).size();
			// Example: blocked counts 2, 4, 7 give growing 1, 2, 3, while 2, 4, 3 give 1, 2, 1.
			growing = blocked > previousBlocked && previousBlocked >= 0 ? growing + 1 : 1;
			previousBlocked = blocked;
			builder.append("<tr><td><a href=\"ft-thread-report.jsp?dumpId=").append(result.getThreadDumpId()).append(ReportURL.ycParam(request))
					.append("\" target=\"_blank\">").append(FastThreadHTMLReporter.tdName(result, result.getThreadDumpId())).append("</a></td><td>")
					.append(result.getThreadDump().getThreads().size()).append("</td><td>").append(blocked).append("</td></tr>");
		}
		builder.append("</table>");
		// Reported only when the run spans every dump and there are at least three; counts 5, 2,
		// 4, 7 end with growing 3 against 4 dumps, so they are not reported.
		if (growing >= ADDITIVE_DUMPS && growing == results.size()) {
			// Inserted at the front so the problem line sits above the table, even though it is
			// built after the rows.
			builder.insert(0, pc.addProblemCount(PCDescriptionFactory.buildAdditiveDesc(pc)) + "<br/>");
		}
		return builder;
	}

	/**
	 * Application threads RUNNABLE at the same frames in every dump, by method.
	 */
	private StringBuilder looping(MultiDumpAnalysisResult multiResult, HttpServletRequest request) {
		StringBuilder builder = new StringBuilder();
		// The first thread of each method group supplies the method name shown and the stack
		// printed.
		for (Map.Entry<String, List<FThread>> method : byMethod(multiResult.getRunnableAcrossDumps(), ThreadUtil::getCurrentMethodName).entrySet()) {
			List<FThread> threads = method.getValue();
			String uiMethod = threads.get(0).getUICurrentMethodName();
			builder.append("<p>").append(pc.addProblemCount(PCDescriptionFactory.buildTreadMillDescription(threads, method.getKey(), uiMethod, pc, request)))
					.append("</p>").append(Beautician.pretty(threads.get(0), false, request));
		}
		return builder;
	}

	/**
	 * Threads BLOCKED, or reading a socket, at the same frames in every dump, by the method they
	 * are stuck in.
	 */
	private StringBuilder stuck(MultiDumpAnalysisResult multiResult, HttpServletRequest request) {
		StringBuilder builder = new StringBuilder();
		List<SameThreadAcrossDumps> socketReading = new ArrayList<>();
		for (SameThreadAcrossDumps sameThread : multiResult.getThreadsAcrossDumps()) {
			List<FThread> threads = sameThread.getThreads();
			// A thread qualifies only if it appears in every dump (more than one), its first copy
			// is a socket read, and each copy has exactly the frames of the first.
			if (threads.size() == multiResult.getAnalysisResults().size() && threads.size() > 1 && ThreadUtil.isSocketReadThread(threads.get(0))
					&& threads.stream().allMatch(thread -> thread.getStackTrace().frames().equals(threads.get(0).getStackTrace().frames()))) {
				socketReading.add(sameThread);
			}
		}
		// Socket-reading threads are listed before the threads blocked across dumps.
		for (Map.Entry<String, List<FThread>> method : byMethod(socketReading, ThreadUtil::getCurrentMethodName).entrySet()) {
			builder.append("<p>").append(pc.addProblemCount(PCDescriptionFactory.buildAtherosclerosisSocketReadDescription(method.getValue(), method.getKey(), pc, request)))
					.append("</p>").append(Beautician.pretty(method.getValue().get(0), false, request));
		}
		for (Map.Entry<String, List<FThread>> method : byMethod(multiResult.getBlockedAcrossDumps(), ThreadUtil::getCurrentMethodName).entrySet()) {
			List<FThread> threads = method.getValue();
			String uiMethod = threads.get(0).getUICurrentMethodName();
			builder.append("<p>").append(pc.addProblemCount(PCDescriptionFactory.buildAtherosclerosisDescription(threads, method.getKey(), uiMethod, pc, request)))
					.append("</p>").append(Beautician.pretty(threads.get(0), false, request));
		}
		return builder;
	}

	/**
	 * The threads (as in the first dump) grouped by the method the function gives.
	 */
	private static Map<String, List<FThread>> byMethod(List<SameThreadAcrossDumps> sameThreads, Function<FThread, String> method) {
		Map<String, List<FThread>> byMethod = new LinkedHashMap<>();
		for (SameThreadAcrossDumps sameThread : sameThreads) {
			// Only the first dump's copy of each thread is grouped; String.valueOf turns a null
			// method into the key "null", so all such threads share one group.
			FThread thread = sameThread.getThreads().get(0);
			byMethod.computeIfAbsent(String.valueOf(method.apply(thread)), m -> new ArrayList<>()).add(thread);
		}
		return byMethod;
	}
}
