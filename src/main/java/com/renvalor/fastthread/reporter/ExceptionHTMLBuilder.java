/*
 * Lists the dump's threads for which ExceptionCode.find gives a code, one row each with the
 * escaped name, the problem description passed through pc and the first stack lines; when no
 * thread matches, the not-reported text replaces the whole table.
 */
package com.renvalor.fastthread.reporter;

import com.renvalor.fastthread.analyzer.ExceptionCode;
import com.renvalor.fastthread.entity.AnalysisResult;
import com.renvalor.fastthread.entity.FThread;
import com.renvalor.fastthread.util.ProblemPrinter;
import com.renvalor.util.CodecUtil;
import com.renvalor.ycrash.report.ReportURL;

import javax.servlet.http.HttpServletRequest;

/**
 * Threads caught creating exceptions or printing their stack traces, each reported as a problem.
 */
public class ExceptionHTMLBuilder {

	public static StringBuilder toProblemContent(AnalysisResult result, int threadDumpId, ProblemPrinter pc, HttpServletRequest request) {
		StringBuilder builder = new StringBuilder("<table class='table'><tr><th>Thread</th><th>Problem</th></tr>");
		int count = 0;
		for (FThread thread : result.getThreadDump().getThreads()) {
			ExceptionCode code = ExceptionCode.find(thread);
			if (code == null) {
				continue;
			}
			count++;
			// Link to this thread's page in the given dump, handed to the description builder.
			String anchor = "<a href=\"thread.jsp?tId=" + CodecUtil.base64Encode(thread.uniqueId()) + "&dumpId=" + threadDumpId + ReportURL.ycParam(request)
					+ "\" target=\"_blank\"><u>";
			builder.append("<tr><td class='wrap'>").append(Beautician.escapeHtml(thread.getName())).append("</td><td class='wrap'>")
					.append(pc.addProblemCount(PCDescriptionFactory.builExceptionDesc(thread, code, anchor, pc)))
					.append("<br/>").append(Beautician.shortVersion(thread.getStackTrace())).append("</td></tr>");
		}
		// The count decides rather than the builder's length, since the header row alone is never
		// empty.
		return count == 0 ? new StringBuilder(FastThreadHTMLReporter.NOT_REPORTED_IN_TD) : builder.append("</table>");
	}
}
