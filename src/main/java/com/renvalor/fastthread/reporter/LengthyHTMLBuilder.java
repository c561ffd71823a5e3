/*
 * Renders stack-length groups as a table of length, thread count and share of all threads, and
 * puts a problem line above the table for each group whose type reads as more than four hundred
 * lines.
 */
package com.renvalor.fastthread.reporter;

import com.renvalor.fastthread.entity.SameTypeThreads;
import com.renvalor.fastthread.entity.StackSize;
import com.renvalor.fastthread.util.ProblemPrinter;
import com.renvalor.ycrash.report.ReportURL;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Threads by stack length; stacks of more than 400 lines are reported as a problem.
 */
public class LengthyHTMLBuilder {

	public static StringBuilder toLengthyThreadsContent(List<SameTypeThreads> lengthyThreads, String dumpId, ProblemPrinter pc, HttpServletRequest request) {
		if (lengthyThreads == null || lengthyThreads.isEmpty()) {
			return new StringBuilder(FastThreadHTMLReporter.NOT_REPORTED_IN_TD);
		}
		// The total across all groups is the denominator of every percentage.
		int total = FastThreadHTMLReporter.getTotalThreadsCount(lengthyThreads);
		StringBuilder builder = new StringBuilder();
		StringBuilder table = new StringBuilder("<table class='table'><tr><th>Stack length</th><th>Thread Count</th><th>Percentage</th></tr>");
		for (SameTypeThreads group : lengthyThreads) {
			// This version of the anchor carries a "&pc&" marker and is the one handed to the
			// problem description.
			StringBuilder anchor = new StringBuilder("<a href=\"threads.jsp?traceId=").append(group.getId()).append("&pc&dumpId=").append(dumpId)
					.append("&type=ls").append(ReportURL.ycParam(request)).append("\" target=\"_blank\"><u>");
			if (StackSize.fromString(group.getType()) == StackSize.MORE_THAN_FOUR_HUNDRED) {
				builder.append(pc.addProblemCount(PCDescriptionFactory.buildLengthStackDescription(group.getThreads().size(), anchor, pc))).append("<br/>");
			}
			// Replacing "&pc&" with "&" drops the marker from the table link, e.g.
			// "traceId=7&pc&dumpId=1" becomes "traceId=7&dumpId=1".
			table.append("<tr><td>").append(Beautician.escapeHtml(group.getType())).append("</td><td>")
					.append(anchor.toString().replace("&pc&", "&")).append(group.getThreads().size()).append("</u></a></td><td>")
					.append(FastThreadHTMLReporter.getPercentage(group.getThreads().size(), total)).append("%</td></tr>");
		}
		return builder.append(table).append("</table>");
	}
}
