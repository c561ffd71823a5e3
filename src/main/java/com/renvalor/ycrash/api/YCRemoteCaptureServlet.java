/*
 * Forwards a single "capture" action to a remote agent's /action endpoint on a host the caller
 * names, and reports the outcome as a JSON-serialized Response. A GET or POST reads the host,
 * port, token and protocol parameters and checks that they are present. It then runs the
 * tight-secure input checks and a CSRF check, and checks the host against a whitelist system
 * property. Next it builds the request body from the caller's org and API key, posts it, and reads
 * the agent's Code and first report URL. Every early return and every exception still passes
 * through the finally block, so one Response is always written.
 */
package com.renvalor.ycrash.api;

import com.google.gson.Gson;
import com.renvalor.common.home.EEHomePageBuilder;
import com.renvalor.entity.Org;
import com.renvalor.entity.Response;
import com.renvalor.framework.connector.HTTPConnector;
import com.renvalor.util.CloudUtil;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.Protocol;
import com.renvalor.util.SecurityUtil;
import com.renvalor.util.StringUtil;
import com.renvalor.ycrash.storage.StoreMan;
import com.renvalor.ycrash.ui.DocsHyperlinks;
import com.websina.license.LicenseManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * Servlet implementation class YCRemoteCaptureServlet
 */

public class YCRemoteCaptureServlet extends HttpServlet
{
	private static final Logger s_logger = LogManager.getLogger(YCRemoteCaptureServlet.class);
	public static final String HOST = "host";
	public static final String PORT = "port";
	public static final String TOKEN = "token";
	public static final String PROTOCOL = "protocol";
	/**
	 * The same type is used for this servlet's response and for the body posted to the agent.
	 */
	public static final String CONTENT_TYPE = "application/json";
	/**
	 * Joined with the token, for example "capture " plus "1234" gives "capture 1234", or "capture
	 * PROCESS_UNKNOWN" when the token is not valid.
	 */
	public static final String ACTION_PREFIX = "capture ";
	public static final String PROCESS_UNKNOWN = "PROCESS_UNKNOWN";
	public static final String ACTION_API = "/action";
	public static final String SUCCESS_MSG = "Successfully invoked action API.";
	public static final String ERROR_MSG = "Sorry! Something went wrong.";
	/**
	 * Returned only when the agent reply lacks DashboardReportURLs, and it carries HTML for the
	 * page to render.
	 */
	public static final String PROCESS_EXPECTION_MSG  = "Failed to identify process. To identify the "
			+ "process correctly <a href = \"https://docs.ycrash.io/ycrash-features/ycrash-faq/identifying-process." +
            "html\" target = \"_blank\" class = \"help-text\">refer here</a>.";
	/**
	 * A JSON-shaped title and text pair placed in the message field for every other failure caught
	 * in doProcess.
	 */
	public static final String EXPECTION_MSG  = "{\"title\": \"Failed to establish connection.\", \"text\": \"1. Validate whether Protocol, "
			+ "Host, Port is correct. <br/>"
			+ " 2. Make sure <a href ="+ DocsHyperlinks.API_MODE.getHyperlink() +" target = \"_blank\" class=\"hyperlink medium\">Action API</a> is enabled on the yCrash agent on the host. <br/>"
			+ " 3. Check whether you have whitelisted the host/ip.\"}";
	private static final String LICENSEE_NAME = "Licensee";
	/**
	 * Name of the JVM system property that holds the comma-separated list of allowed hosts.
	 */
	private static final String WHITELIST_HOST = "whitelist";
	private static final String NO_WHITELIST = "Sorry! You've not whitelisted Host/IP: ";
	private static final String FAILED_HOST_VALIDATION = "Sorry! Failed to validate host.";
	
	/*
	 * (non-Java doc)
	 * 
	 * @see javax.servlet.http.HttpServlet#HttpServlet()
	 */
	public YCRemoteCaptureServlet()
	{
		super();
	}

	/*
	 * (non-Java doc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 * response)
	 */
	
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
	{
		doProcess(request, response);
	}

	/*
	 * (non-Java doc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 * response)
	 */
	
	
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
	{
		doProcess(request, response);
	}

	public void doProcess(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
	{
		Response res = new Response();
		response.setContentType(CONTENT_TYPE);
		response.setCharacterEncoding("UTF-8");
		// Obtained before the try so the finally block can always print the Response.
		PrintWriter out = response.getWriter();

		try
		{
			String host = request.getParameter(HOST);
			String port = request.getParameter(PORT);
			String token = request.getParameter(TOKEN);
			String protocol = request.getParameter(PROTOCOL);
			
			// On failure validate has already filled res, so returning just hands it to the
			// finally block.
			if(!validate(host, port, protocol, res)) {
				return;
			}

			boolean isTightSecure = SecurityUtil.isTightSecure(request);
			// The CSRF check runs whether or not tight-secure mode is on; the parameter checks run
			// only in that mode.
			if((isTightSecure && !isSecureParams(protocol, host, port, token, res)) || SecurityUtil.isCSRFRequest(request, request.getHeader("yc-csrf-token"))) {
				return;
			}
			if(!isValidHost(host, res) ) {
				return;
			}
			String apiURL = new URI(protocol, null, host, Integer.parseInt(port), ACTION_API, null, null).toString();
			String apiRequest = buildRequest(token, request);
			// An empty body is how buildRequest reports that it failed.
			if (apiRequest.isEmpty())
			{
				res.setStatus(false);
				res.setMessage(ERROR_MSG);
				return;
			}
			Map<String, String> httpHeaders = null;
			String apiResponse = HTTPConnector.postRequest(apiURL, apiRequest, CONTENT_TYPE, httpHeaders);
			// A reply that is not JSON throws, and the catch maps it to a user message.
			JSONObject jsonResponse = new JSONObject(apiResponse);
			// A negative Code is the agent's own failure, and its raw reply is passed back in the
			// results.
			if (jsonResponse.getInt("Code") < 0)
			{
				res.setStatus(false);
				res.setMessage(ERROR_MSG);
				res.setResults(apiResponse);
				return;
			}
			res.setStatus(true);
			res.setMessage(SUCCESS_MSG);
			// Only the first report URL is returned. A missing key throws with the message that
			// getUserFriendlyMessage maps to the process hint.
			res.setResults(jsonResponse.getJSONArray("DashboardReportURLs").getString(0));
		}
		catch (Exception e)
		{
			s_logger.error("Failed to collect artifacts from remote using action api - "+ ExceptionUtil.getDetails(e));
			String errorMessage = getUserFriendlyMessage(e.getMessage());
			res.setStatus(false);
			res.setMessage(errorMessage);
		}
		finally {
			// Runs on success, on every early return and after exceptions, so the client always
			// gets a Response.
			out.print(new Gson().toJson(res));
			out.flush();
		}
	}
	
	/**
	 * Builds the JSON body with a key of the form "<default OU>@<API key>". For OU "ou1", API key
	 * "K" and token "app1" it gives { "key": "ou1@K", "actions": ["capture app1"], "waitFor": true
	 * }. Any exception yields "", which doProcess treats as an error.
	 */
	private static String buildRequest(String token, HttpServletRequest req) {
		String request = "";
		try {
			Org org = CloudUtil.getOrg(req);
			StoreMan storeMan = new StoreMan(org);
			String OU = storeMan.defaultOU(org);
			String apiKey = EEHomePageBuilder.getApiKey(req);			
			String key = OU + "@" + apiKey;
			String action = ACTION_PREFIX + (StringUtil.isValid(token) ? token : PROCESS_UNKNOWN);
			ArrayList<String> actionList = new ArrayList<String>(1);
			// JSONObject.quote adds the quotes and escaping, and the list's toString then supplies
			// the JSON array brackets.
			actionList.add(JSONObject.quote(action));
			request = "{ \"key\": \""+key+"\", \"actions\": " + actionList + ", \"waitFor\": true }";
			// The key carries the API key, so only the actions are logged
			s_logger.info("Action API request actions - " + actionList);
			
		} catch(Exception e) {
			s_logger.info("Failed to build request for action API - " + e);
		}
		return request;
	}
	
	/**
	 * Collects every missing field into one message rather than stopping at the first. For
	 * example, a missing host and protocol give "Host IP is not valid, Please select protocol".
	 */
	private static boolean validate(String host, String port,String protocol, Response res) {
		
		StringBuilder builder = new StringBuilder();
		
		if (!StringUtil.isValid(host)) {
			builder.append("Host IP is not valid");
		}
		if (!StringUtil.isValid(port)) {
			builder.append(builder.length() > 0 ? ", Port is not valid" :  "Port is not valid");
		}
		if (!StringUtil.isValid(protocol)) {
			builder.append(builder.length() > 0 ? ", Please select protocol" :  "Please select protocol");
		}
		
		if(builder.length() > 0 ) {
			res.setStatus(false);
			res.setMessage(builder.toString());
			return false;
		}
		
		return true;
	}
	
	/**
	 * Reads the Licensee feature from the license and strips all spaces, so "Foo Bar" becomes
	 * "FooBar". Returns "" when the value fails StringUtil.isValid or reading throws.
	 */
	public static String getLicenseeName() {
		try {
			LicenseManager manager = LicenseManager.getInstance();
			String licenseeName = manager.getFeature(LICENSEE_NAME);
			if (!StringUtil.isValid(licenseeName)) {
				return "";
			}
			String trimmedLicenseeName = licenseeName.replace(" ", "");
			return trimmedLicenseeName;
		} catch (Exception e) {
			s_logger.error("Failed to retrive licensee name from the license.lic file - " + ExceptionUtil.getDetails(e));
		}
		return "";
	}
	
	/**
	 * A null message also falls through to the generic connection message.
	 */
	public static String getUserFriendlyMessage(String errorMessage) {
		/*
		 * If error message contains following contents then it means the customer didnt provide
		 * process name so the failure is known then we display a more coherent message
		 * otherwise the error message is definitely coming from the agent api.
		 * 
		 */
		if(errorMessage != null && errorMessage.contains("JSONObject[\"DashboardReportURLs\"] not found")) {
			return PROCESS_EXPECTION_MSG;
		}
		return EXPECTION_MSG;
	}
	
	
	/**
	 * Protocol must equal the HTTP or HTTPS enum text, ignoring case. The other fields go through
	 * SecurityUtil.isSecureInput, and failures are listed together, for example "Host, Token is
	 * not valid."
	 */
	private static boolean isSecureParams(String protocol, String host, String port, String token, Response res) throws IOException {
		StringBuilder builder = new StringBuilder();
		
		if(!Protocol.HTTP.toString().equalsIgnoreCase(protocol) && !Protocol.HTTPS.toString().equalsIgnoreCase(protocol)) {
			builder.append("Protocol");
		}
		if(!SecurityUtil.isSecureInput(host)) {
			builder.append(builder.length() == 0 ? "Host" : ", Host");
		}
		if(!SecurityUtil.isSecureInput(port)) {
			builder.append(builder.length() == 0 ? "Port" : ", Port");
		}
		if(!SecurityUtil.isSecureInput(token)) {
			builder.append(builder.length() == 0 ? "Token" : ", Token");
		}
		if(builder.length() > 0) {
			res.setStatus(false);
			res.setMessage(builder.append(" is not valid.").toString());
			return false;
		}
		
		return true;
	}
	
	private static boolean isValidHost(String host, Response res) {
		try {
			String whitelist = System.getProperty(WHITELIST_HOST);
			if(!StringUtil.isValid(whitelist)) {
				res.setStatus(false);
				res.setMessage(NO_WHITELIST + host);
				return false;
			}
			List<String> list =  Arrays.asList(whitelist.split(","));
			if(!list.contains(host)) {
				res.setStatus(false);
				res.setMessage(NO_WHITELIST + host);
				return false;
			}
		}catch(Exception e) {
			s_logger.error("Failed to validate whitlisted host - " + ExceptionUtil.getDetails(e));
			res.setStatus(false);
			res.setMessage(FAILED_HOST_VALIDATION);
			return false;
		}
		
		return true;
	}
}
