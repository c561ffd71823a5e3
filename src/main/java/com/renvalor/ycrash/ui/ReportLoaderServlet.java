package com.renvalor.ycrash.ui;

import com.renvalor.fastthread.api.pojo.FastThreadJSONResponse;

import javax.servlet.http.HttpServletRequest;

/**
 * Loads a stored incident's analyses for the pages that show them.
 */
public class ReportLoaderServlet {

	/** The request attribute holding the incident's thread dump analysis. */
	public static final String FT_RESPONSE = "ftResponse";

	/**
	 * Puts the incident's thread dump analysis into the request, for its pages.
	 */
	public static void populateORequest(HttpServletRequest request, FastThreadJSONResponse ftResponse) {
		request.setAttribute(FT_RESPONSE, ftResponse);
	}
}
