package com.renvalor.ycrash.ui;

import com.renvalor.fastthread.reporter.SessionReportManager;

import javax.servlet.http.HttpServletRequest;

/**
 * Keeps an incident's thread dump analysis in the session, for the thread dump pages the incident
 * report links to.
 */
public class ReportLoaderFTServlet {

	/**
	 * Copies the thread dump analysis that ReportLoaderServlet.populateORequest put in the request
	 * into the session, under the incident's key SessionReportManager.key(request, FT_RESPONSE) (its
	 * ts parameter first).
	 */
	public static void loadFTAnalysisResultToSession(HttpServletRequest request) {
		request.getSession(true).setAttribute(SessionReportManager.key(request, ReportLoaderServlet.FT_RESPONSE),
				request.getAttribute(ReportLoaderServlet.FT_RESPONSE));
	}
}
