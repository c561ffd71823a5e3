package com.renvalor.common.home;

import javax.servlet.http.HttpServletRequest;

/**
 * The dashboard's home page.
 */
public class EEHomePageBuilder {
	public static final String API_KEY = "apiKey";

	/**
	 * The org's API key, as the request gives it (parameter apiKey): the sign-in service that
	 * issues keys is outside this program.
	 */
	public static String getApiKey(HttpServletRequest request) {
		return request.getParameter(API_KEY);
	}
}
