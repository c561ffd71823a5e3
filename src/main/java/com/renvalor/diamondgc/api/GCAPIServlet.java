package com.renvalor.diamondgc.api;

import com.renvalor.diamondgc.analyzer.DiamondGCAnalysisOrchestrator;
import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.entity.ReportType;
import com.renvalor.diamondgc.parser.DiamondGCParserOrchestrator;
import com.renvalor.framework.api.AcceptType;
import com.renvalor.framework.license.UserLimitPE;
import com.renvalor.util.App;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.StringUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TimeZone;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;
import org.json.XML;

/**
 * The GC log API: a POST whose body is a GC log gets its analysis, as JSON, or as XML when the
 * Accept header asks for XML. The parameter normalizeUnits=true gives sizes in mb and times in ms.
 * Each analysis counts against the free edition's usage limit.
 */
public class GCAPIServlet extends HttpServlet {
	private static final Logger s_logger = LogManager.getLogger(GCAPIServlet.class);

	public static final String NO_GC_LOG_POSTED = "No GC log was posted: send the GC log as the request body.";
	public static final String NOT_A_GC_LOG = "GC Log format not recognized. Please check whether you posted a GC log (JDK unified logging, ZGC).";
	public static final String FAILED = "Sorry, Failed to handle your request";

	public static final String REPORT_PAGE = "diamondgc-report.jsp";

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		AcceptType acceptType = acceptType(request);
		try {
			// The body is read before any parameter, so that a form content type does not consume it.
			List<String> gcLines = IOUtils.readLines(request.getInputStream(), StandardCharsets.UTF_8);
			if (gcLines.stream().noneMatch(StringUtil::isValid)) {
				writeError(response, acceptType, NO_GC_LOG_POSTED);
				return;
			}
			// The free edition's usage limit, as for web uploads.
			UserLimitPE.accept(request, App.GC_EASY, ReportType.API, true);
			GCLog gcLog = new DiamondGCParserOrchestrator().parse(gcLines, null, null);
			if (gcLog == null || gcLog.getGcEvents() == null || gcLog.getGcEvents().size() == 0) {
				writeError(response, acceptType, NOT_A_GC_LOG);
				return;
			}
			GCAnalysisResult result = new DiamondGCAnalysisOrchestrator().orchestrate(gcLog, null, null, null, request);
			boolean isNormalizedUnits = Boolean.parseBoolean(request.getParameter("normalizeUnits"));
			String answer = (String) APIResponseBuilder.buildResponse(result, null, null, acceptType, isNormalizedUnits, null, null, request);
			write(response, HttpServletResponse.SC_OK, acceptType, answer);
		} catch (IllegalAccessException iae) {
			write(response, HttpServletResponse.SC_FORBIDDEN, acceptType, errorAnswer(acceptType, iae.getMessage()));
		} catch (Exception e) {
			s_logger.error("Failed to analyse the posted GC log: " + ExceptionUtil.getDetails(e));
			write(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, acceptType, errorAnswer(acceptType, FAILED));
		}
	}

	/**
	 * XML when the Accept header names it, else JSON.
	 */
	static AcceptType acceptType(HttpServletRequest request) {
		String accept = request.getHeader("Accept");
		return (accept != null && accept.toLowerCase().contains("xml")) ? AcceptType.XML : AcceptType.JSON;
	}

	private static void writeError(HttpServletResponse response, AcceptType acceptType, String message) throws IOException {
		write(response, HttpServletResponse.SC_BAD_REQUEST, acceptType, errorAnswer(acceptType, message));
	}

	private static String errorAnswer(AcceptType acceptType, String message) {
		JSONObject error = new JSONObject().put("error", message);
		return acceptType == AcceptType.XML ? XML.toString(error, "gceasyResponse") : error.toString();
	}

	private static void write(HttpServletResponse response, int status, AcceptType acceptType, String body) throws IOException {
		response.setStatus(status);
		response.setCharacterEncoding("UTF-8");
		response.setContentType(acceptType == AcceptType.XML ? "application/xml" : "application/json");
		response.getWriter().write(body);
	}

	/**
	 * The link to the report of the GC log stored at the path, on this server.
	 */
	public static String generateShareURL(HttpServletRequest request, String filePath) {
		return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/"
				+ REPORT_PAGE + "?p=" + URLEncoder.encode(filePath, StandardCharsets.UTF_8);
	}

	/**
	 * The server's time zone id, e.g. "Asia/Kolkata".
	 */
	public static String getTimeZone() {
		return TimeZone.getDefault().getID();
	}
}
