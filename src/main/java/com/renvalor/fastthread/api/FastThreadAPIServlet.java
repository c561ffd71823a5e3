package com.renvalor.fastthread.api;

import com.google.gson.GsonBuilder;
import com.renvalor.diamondgc.entity.ReportType;
import com.renvalor.fastthread.analyzer.ThreadDumpAnalysisOrchestrator;
import com.renvalor.fastthread.api.pojo.FastThreadJSONResponse;
import com.renvalor.fastthread.api.pojo.ThreadDumpReport;
import com.renvalor.fastthread.comparator.FastThreadComparatorOrchestrator;
import com.renvalor.fastthread.entity.AnalysisResult;
import com.renvalor.fastthread.entity.MultiDumpAnalysisResult;
import com.renvalor.fastthread.entity.Pattern;
import com.renvalor.fastthread.entity.ProblemCountDescription;
import com.renvalor.fastthread.entity.ThreadDump;
import com.renvalor.fastthread.entity.ThreadDumps;
import com.renvalor.fastthread.parser.ThreadDumpParserOrchestrator;
import com.renvalor.fastthread.reporter.PatternsComparativeHTMLBuilder;
import com.renvalor.fastthread.reporter.PatternsHTMLBuilder;
import com.renvalor.fastthread.reporter.SessionReportManager;
import com.renvalor.fastthread.util.ProblemPrinter;
import com.renvalor.framework.api.pojo.Problem;
import com.renvalor.framework.api.pojo.ProblemLevel;
import com.renvalor.framework.entity.Severity;
import com.renvalor.framework.license.UserLimitPE;
import com.renvalor.util.App;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.StringUtil;
import com.renvalor.ycrash.analyzer.TopHAnalyzer;
import com.renvalor.ycrash.entity.m3.M3ActionReasons;
import com.renvalor.ycrash.entity.top.analysis.TopAnalysisResult;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * The thread dump API: a POST whose body is one or more thread dumps (top -H output beside them
 * gives the threads' CPU) gets their analysis as JSON, a FastThreadJSONResponse. Each analysis
 * counts against the free edition's usage limit.
 */
public class FastThreadAPIServlet extends HttpServlet {
	private static final Logger s_logger = LogManager.getLogger(FastThreadAPIServlet.class);

	public static final String NO_DUMP_POSTED = "No thread dump was posted: send the thread dump as the request body.";
	public static final String NOT_A_THREAD_DUMP = "Thread Dump format not recognized. Please check whether you posted a thread dump.";
	public static final String FAILED = "Sorry, Failed to handle your request";

	public static final String REPORT_PAGE = "ft-thread-report.jsp";
	/**
	 * The upload handler takes input whose first dump has no more threads for no thread dump.
	 */
	public static final int MIN_THREADS = 5;

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			// The body is read before any parameter, so that a form content type does not consume it.
			List<String> lines = IOUtils.readLines(request.getInputStream(), StandardCharsets.UTF_8);
			if (lines.stream().noneMatch(StringUtil::isValid)) {
				write(response, HttpServletResponse.SC_BAD_REQUEST, error(NO_DUMP_POSTED));
				return;
			}
			// The free edition's usage limit, as for web uploads.
			UserLimitPE.accept(request, App.FAST_THREAD, ReportType.API, true);
			ThreadDumps shellObject = new ThreadDumpParserOrchestrator().parse(lines, "API request");
			List<ThreadDump> threadDumps = new ArrayList<>(shellObject.getThreadDumps());
			if (threadDumps.isEmpty() || threadDumps.get(0).getThreads().size() <= MIN_THREADS) {
				write(response, HttpServletResponse.SC_BAD_REQUEST, error(NOT_A_THREAD_DUMP));
				return;
			}
			write(response, HttpServletResponse.SC_OK, new GsonBuilder().disableHtmlEscaping().create().toJson(analyse(threadDumps, shellObject, request)));
		} catch (IllegalAccessException iae) {
			write(response, HttpServletResponse.SC_FORBIDDEN, error(iae.getMessage()));
		} catch (Exception e) {
			s_logger.error("Failed to analyse the posted thread dump: " + ExceptionUtil.getDetails(e));
			write(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, error(FAILED));
		}
	}

	/**
	 * The dumps analysed and reported as the upload handler does it; the results are kept in the
	 * session only while their reports are built.
	 */
	public static FastThreadJSONResponse analyse(List<ThreadDump> threadDumps, ThreadDumps shellObject, HttpServletRequest request) {
		FastThreadComparatorOrchestrator.sortDumspsByTimestamp(threadDumps);
		TopAnalysisResult topHAnalysisResult = TopHAnalyzer.analyze(shellObject.getTopDatas());
		ThreadDumpAnalysisOrchestrator.embedCPUMem(threadDumps, topHAnalysisResult);
		HttpSession session = request.getSession(true);
		FastThreadJSONResponse answer = new FastThreadJSONResponse();
		List<AnalysisResult> results = new ArrayList<>();
		int counter = 1;
		for (ThreadDump threadDump : threadDumps) {
			AnalysisResult result = new ThreadDumpAnalysisOrchestrator().orchestrate(threadDump, counter, topHAnalysisResult, request);
			String key = SessionReportManager.key(request, SessionReportManager.ANALYSIS_RESULT + counter);
			session.setAttribute(key, result);
			PatternsHTMLBuilder htmlContent = new PatternsHTMLBuilder();
			htmlContent.buildContent(session, counter, request);
			session.removeAttribute(key);
			result.setHtmlContent(htmlContent);
			results.add(result);

			ThreadDumpReport report = new ThreadDumpReport();
			report.getProblem().addAll(problems(htmlContent.pc));
			answer.getThreadDumpReport().add(report);
			counter++;
		}
		if (results.size() > 1) {
			MultiDumpAnalysisResult comparativeResult = new FastThreadComparatorOrchestrator().compare(results);
			PatternsComparativeHTMLBuilder comparativeHtmlContent = new PatternsComparativeHTMLBuilder();
			comparativeHtmlContent.buildContent(comparativeResult, request);
			answer.getProblem().addAll(problems(comparativeHtmlContent.pc));
		}
		return answer;
	}

	/**
	 * The problems and warnings filed, in the order they were found. The text is the one the
	 * report's problem list shows (the incident report's when there is one).
	 */
	public static List<Problem> problems(ProblemPrinter pc) {
		List<ProblemCountDescription> filed = new ArrayList<>();
		pc.getProblemCountMap().values().forEach(filed::addAll);
		pc.getWarningCountMap().values().forEach(filed::addAll);
		filed.sort(Comparator.comparingInt(ProblemCountDescription::getCounter));
		List<Problem> problems = new ArrayList<>();
		for (ProblemCountDescription pcDesc : filed) {
			String description = pcDesc.getYCHeaderDescription() != null ? pcDesc.getYCHeaderDescription()
					: pcDesc.getHeaderDescription() != null ? pcDesc.getHeaderDescription() : pcDesc.getDescription();
			problems.add(new Problem(level(pcDesc.getSeverity()), description, tag(pcDesc.getPattern())));
		}
		return problems;
	}

	private static ProblemLevel level(Severity severity) {
		return severity == Severity.FATAL ? ProblemLevel.FATAL : severity == Severity.DANGER ? ProblemLevel.SEVERE : ProblemLevel.WARNING;
	}

	/**
	 * The kind of problem as the capture rules name it; null for the others.
	 */
	private static String tag(Pattern pattern) {
		switch (pattern) {
		case DEADLOCK:
		case CIRCULAR_DEADLOCK:
			return M3ActionReasons.DEAD_LOCK.getReason();
		case TRAFFIC_JAM:
		case ATHEROSCLEROSIS:
			return M3ActionReasons.BLOCKED_THREADS.getReason();
		case WEBLOGIC_STUCK_THREADS:
			return M3ActionReasons.STUCK_THREADS.getReason();
		case TOP_DATA:
			return M3ActionReasons.CPU_UTILIZATION.getReason();
		default:
			return null;
		}
	}

	private static String error(String message) {
		return new JSONObject().put("error", message).toString();
	}

	private static void write(HttpServletResponse response, int status, String body) throws IOException {
		response.setStatus(status);
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/json");
		response.getWriter().write(body);
	}

	/**
	 * The link to the report of the dump(s) stored at the path, on this server.
	 */
	public String generateSharedURL(HttpServletRequest request, String filePath) {
		return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/"
				+ REPORT_PAGE + "?p=" + URLEncoder.encode(filePath, StandardCharsets.UTF_8);
	}
}
