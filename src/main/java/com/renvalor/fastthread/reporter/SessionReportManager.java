package com.renvalor.fastthread.reporter;

import com.renvalor.fastthread.entity.AnalysisResult;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Where an upload's results live in the session: the upload handler stores each dump's result
 * under "<ts>-fastThreadAnalysisResult<n>" and the comparison under
 * "<ts>-ComparativeAnalysisResult", ts being the request parameter that names the upload.
 */
public class SessionReportManager {

	public static final String ANALYSIS_RESULT = "fastThreadAnalysisResult";
	public static final String COMPARATIVE_RESULT = "ComparativeAnalysisResult";

	/**
	 * The session key of the result for the request's upload (its ts parameter).
	 */
	public static String key(HttpServletRequest request, String name) {
		return request.getParameter("ts") + "-" + name;
	}

	public static AnalysisResult getAnalysisResultFromSession(HttpServletRequest request, int dumpId) {
		HttpSession session = request.getSession(false);
		return session == null ? null : (AnalysisResult) session.getAttribute(key(request, ANALYSIS_RESULT + dumpId));
	}

	/**
	 * For a reader without the request: the session key "<ts>-name" of the latest upload that
	 * stored one (ts being a time, the longest and then greatest is the latest); "-name" when
	 * there is none.
	 */
	public static String latestKey(HttpSession session, String name) {
		String latest = "-" + name;
		for (String attribute : Collections.list(session.getAttributeNames())) {
			if (attribute.endsWith("-" + name) && (attribute.length() > latest.length()
					|| (attribute.length() == latest.length() && attribute.compareTo(latest) > 0))) {
				latest = attribute;
			}
		}
		return latest;
	}
}
