package com.renvalor.ycrash.report;

import com.renvalor.util.StringUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

/**
 * Links between the sections of an incident's report.
 */
public enum ReportURL {
	;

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
}
