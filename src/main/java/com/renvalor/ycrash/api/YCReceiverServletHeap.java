package com.renvalor.ycrash.api;

import com.renvalor.framework.api.AcceptType;
import com.renvalor.heaphero.api.pojo.HeapHeroJSONResponse;
import com.renvalor.heaphero.entity.HDMetaData;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.json.XML;

/**
 * The receiver of heap dumps.
 */
public class YCReceiverServletHeap extends HttpServlet {

	public static final String REPORT_PAGE = "heap-report2_0.jsp";

	/**
	 * The link to the heap report of the dump stored at filePath (null: the metadata's local file),
	 * on this server.
	 */
	public static String buildGraphURL(HttpServletRequest request, String filePath, HDMetaData metaData) {
		String path = filePath != null ? filePath : metaData.getLocalFilePath();
		return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/"
				+ REPORT_PAGE + "?p=" + URLEncoder.encode(path, StandardCharsets.UTF_8);
	}

	/**
	 * The answer as XML text, or as JSON text (JSON and OBJECT).
	 */
	public static Object buildResponseObject(AcceptType acceptType, HeapHeroJSONResponse apiResponse, HttpServletRequest request) {
		String json = new Gson().toJson(apiResponse);
		return acceptType == AcceptType.XML ? XML.toString(new JSONObject(json), "heapHeroResponse") : json;
	}

	/**
	 * Whether the poster waits for the heap dump's data to be stored (parameter synch=true).
	 */
	public static boolean isSynchCall(HttpServletRequest request) {
		return Boolean.parseBoolean(request.getParameter("synch"));
	}
}
