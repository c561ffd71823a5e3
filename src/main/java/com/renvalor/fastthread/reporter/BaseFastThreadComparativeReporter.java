package com.renvalor.fastthread.reporter;

import com.renvalor.ycrash.report.ReportURL;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

/**
 * Links of the comparison of several dumps.
 */
public class BaseFastThreadComparativeReporter {

	/**
	 * Threads RUNNABLE at the same method in every dump (they loop or run long).
	 */
	public static final String RUNNABLE_ACROSS_DUMPS = "RAD";
	/**
	 * Threads BLOCKED at the same method in every dump (they are stuck).
	 */
	public static final String BLOCKED_ACROSS_DUMPS = "BAD";
	/**
	 * The request attribute holding the id of the latest dump compared, where the threads are
	 * found in their state; PatternsComparativeHTMLBuilder sets it.
	 */
	public static final String LATEST_DUMP_ID = "latestDumpId";

	/**
	 * The opening tag of a link to the page of the threads that stayed in the state (RAD or BAD)
	 * at the method in the latest dump, marked with the problem's counter, e.g. "<a
	 * href=\"same-state-threads.jsp?state=BAD&method=...&dumpId=2&pc=3\" target=\"_blank\">".
	 */
	public static String sameStateThreadsHyperlink(String key, String method, int problemCounter, HttpServletRequest request) {
		return "<a href=\"same-state-threads.jsp?state=" + key + "&method=" + URLEncoder.encode(String.valueOf(method), StandardCharsets.UTF_8)
				+ "&dumpId=" + request.getAttribute(LATEST_DUMP_ID) + "&pc=" + problemCounter + ReportURL.ycParam(request) + "\" target=\"_blank\">";
	}
}
