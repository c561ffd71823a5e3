package com.renvalor.fastthread.reporter;

import com.renvalor.fastthread.entity.FThread;
import com.renvalor.fastthread.entity.StackTrace;
import com.renvalor.util.CodecUtil;
import com.renvalor.ycrash.report.ReportURL;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * HTML of threads and stack lines for the thread dump report. Text from the dump is escaped.
 */
public class Beautician {

	public static final int SHORT_VERSION_LINES = 4;

	/**
	 * The line trimmed and escaped; lock lines ("- locked <0x..>") are indented under their frame.
	 */
	public static String prettyStackLine(String stackLine) {
		String line = stackLine.trim();
		return (line.startsWith("- ") ? "&nbsp;&nbsp;&nbsp;&nbsp;" : "") + escapeHtml(line);
	}

	/**
	 * The first lines of the stack (the state line and the top frames), one a line.
	 */
	public static String shortVersion(StackTrace stackTrace) {
		StringBuilder builder = new StringBuilder();
		List<String> lines = stackTrace.getStackLines();
		for (int index = 0; index < lines.size() && index < SHORT_VERSION_LINES; index++) {
			builder.append(prettyStackLine(lines.get(index))).append("<br/>");
		}
		if (lines.size() > SHORT_VERSION_LINES) {
			builder.append("...");
		}
		return builder.toString();
	}

	/**
	 * The thread's name, state and whole stack; withLink makes the name a link to the thread's
	 * page.
	 */
	public static String pretty(FThread thread, boolean withLink, HttpServletRequest request) {
		StringBuilder builder = new StringBuilder("<pre>");
		String name = "\"" + escapeHtml(thread.getName()) + "\"";
		if (withLink) {
			name = "<a href=\"thread.jsp?tId=" + CodecUtil.base64Encode(thread.uniqueId()) + ReportURL.ycParam(request) + "\" target=\"_blank\">" + name + "</a>";
		}
		builder.append(name).append(" ").append(thread.getState() != null ? thread.getState() : "").append("\n");
		for (String line : thread.getStackTrace().getStackLines()) {
			builder.append(prettyStackLine(line)).append("\n");
		}
		return builder.append("</pre>").toString();
	}

	/**
	 * The CPU and memory top gave for the thread, e.g. "CPU: 85.0%<br/>Memory: 2.5%"; empty
	 * without top data.
	 */
	public static StringBuilder prettyResouceConsumption(FThread thread, HttpServletRequest request) {
		StringBuilder builder = new StringBuilder();
		if (thread.getAvgCPU() != null) {
			builder.append("CPU: ").append(thread.getAvgCPU()).append("%");
		}
		if (thread.getAvgMem() != null) {
			builder.append(builder.length() > 0 ? "<br/>" : "").append("Memory: ").append(thread.getAvgMem()).append("%");
		}
		return builder;
	}

	/**
	 * The thread's name with its native id, e.g. "main<br/>nid: 0x1a03 (6659)".
	 */
	public static String prettyId(FThread thread) {
		StringBuilder builder = new StringBuilder(escapeHtml(thread.getSmartName()));
		if (thread.getNid() != null) {
			builder.append("<br/>nid: ").append(escapeHtml(thread.getNid()));
			if (thread.getNativeIdDecimal() != null) {
				builder.append(" (").append(thread.getNativeIdDecimal()).append(")");
			}
		}
		return builder.toString();
	}

	public static String escapeHtml(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder escaped = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&': escaped.append("&amp;"); break;
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '"': escaped.append("&quot;"); break;
			case '\'': escaped.append("&#39;"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * The text as the body of a JavaScript string in double quotes.
	 */
	public static String jsString(String text) {
		return text == null ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", " ");
	}
}
