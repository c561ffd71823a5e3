package com.renvalor.ycrash.report;

import com.renvalor.util.StringUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

/**
 * Links between the sections of an incident's report: each section is a page of its own, opened
 * with the incident's parameters.
 */
public enum ReportURL {
	gc("yc-gc.jsp"), heapDump("yc-heap.jsp"), applog("yc-applog.jsp"), df("yc-df.jsp"), top("yc-top.jsp"),
	kernel("yc-kernel.jsp"), netStat("yc-netstat.jsp");

	private final String page;

	ReportURL(String page) {
		this.page = page;
	}

	/**
	 * The section's page for the request's incident, e.g. "yc-gc.jsp?ts=2024-03-05T10-30-05&de=web-1";
	 * callers add "#n" or more "&name=value" parameters.
	 */
	public String get(HttpServletRequest request) {
		return page + "?" + getReportParameters(request);
	}

	/**
	 * The incident parameters (ts, de, app) of a report request, each as "&name=value", to be added to
	 * a link so that the page it opens shows the same incident; "" when there are none.
	 */
	public static String ycParam(HttpServletRequest request) {
		StringBuilder param = new StringBuilder();
		for (String name : new String[] { "ts", "de", "app" }) {
			String value = request.getParameter(name);
			if (StringUtil.isValid(value)) {
				param.append("&").append(name).append("=").append(URLEncoder.encode(value, StandardCharsets.UTF_8));
			}
		}
		return param.toString();
	}

	/**
	 * The incident parameters as a query string without the leading "&", e.g.
	 * "ts=2024-03-05T10-30-05&de=web-1"; "" when there are none.
	 */
	public static String getReportParameters(HttpServletRequest request) {
		String param = ycParam(request);
		return param.isEmpty() ? param : param.substring(1);
	}
}
