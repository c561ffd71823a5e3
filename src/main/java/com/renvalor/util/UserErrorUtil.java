package com.renvalor.util;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reporting failures to users.
 */
public class UserErrorUtil {
	public static final Logger s_logger = LogManager.getLogger(UserErrorUtil.class);

	/**
	 * A new id for one answer, which the user can quote and the logs can be searched for.
	 */
	public static String getIncidentId() {
		return UUID.randomUUID().toString();
	}

	public static final String INCREASE_XMX = "The file is too large for the memory this server has. Please try a smaller file, or run the program with a larger -Xmx.";
	public static final String ERROR_PAGE = "./error.jsp";
	public static final String ERROR_MESSAGE = "errorMessage";

	/**
	 * Keeps the message in the session for the error page and answers with the page's URL, as the
	 * handlers answer with their report page's URL.
	 */
	public static void routeToErrorPage(String message, HttpServletRequest request, HttpServletResponse response, App app) throws IOException {
		s_logger.error(app + ": " + message);
		request.getSession().setAttribute(ERROR_MESSAGE, message);
		if (response != null && !response.isCommitted()) {
			response.resetBuffer();
			response.setContentType("text/plain");
			response.getWriter().write(ERROR_PAGE);
		}
	}
}
