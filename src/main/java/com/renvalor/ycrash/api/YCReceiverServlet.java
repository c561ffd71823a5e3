package com.renvalor.ycrash.api;

import com.renvalor.common.home.EEHomePageBuilder;
import com.renvalor.diamondgc.api.APIResponseBuilder;
import com.renvalor.diamondgc.api.GCAPIServlet;
import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.fastthread.api.FastThreadAPIServlet;
import com.renvalor.fastthread.api.pojo.FastThreadJSONResponse;
import com.renvalor.fastthread.api.pojo.ThreadDumpReport;
import com.renvalor.fastthread.entity.AnalysisResult;
import com.renvalor.fastthread.entity.MultiDumpAnalysisResult;
import com.renvalor.framework.api.AcceptType;
import com.renvalor.framework.mock.MockHttpServletRequest;
import com.renvalor.util.AppOffering;
import com.renvalor.util.CloudUtil;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.StringUtil;
import com.renvalor.ycrash.entity.Workflow;
import com.renvalor.ycrash.entity.YCrashDataType;
import com.renvalor.ycrash.entity.YearMonth;
import com.renvalor.ycrash.entity.top.analysis.TopAnalysisResult;
import com.renvalor.ycrash.orchestrator.CalendarIncidentBuilder;
import com.renvalor.ycrash.storage.StoreMan;
import com.renvalor.ycrash.ui.DashboardCalendarServlet;
import com.renvalor.ycrash.ui.TagServlet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The receiver of incidents: each artifact is stored in its incident folder (named by the
 * request's de and ts) with its analysis. Web uploads become incidents here too, where this server
 * keeps incidents (AppOffering.isYCDeployment).
 */
public class YCReceiverServlet extends HttpServlet {
	private static final Logger s_logger = LogManager.getLogger(YCReceiverServlet.class);

	public static final String META = "meta";
	public static final String TAGS = "tags";
	public static final String YC_REPORTS = "yc-reports.txt";

	public static String getAPIKey(HttpServletRequest request) {
		return EEHomePageBuilder.getApiKey(request);
	}

	/**
	 * Stores what the request's dt names in its incident folder: dt=meta stores content as the
	 * metadata file, and its tags line is merged into the incident's notes. The other arguments
	 * describe a posted artifact (the receiver's intake); the calls here give none.
	 */
	public void analyze(HttpServletResponse response, String filePath, List<String> content, HttpServletRequest request, String app,
			String pid, String fileName, String contentType, boolean isCompressed) {
		String dt = request.getParameter("dt");
		if (!META.equals(dt)) {
			s_logger.error("Not analysed here: dt=" + dt);
			return;
		}
		StoreMan storeMan = StoreMan.getInstance(request);
		StringBuilder storageDir = storeMan.computeStorageDir(request, Workflow.RCA);
		storeMan.create(computeCrashRecordFilePath(storageDir, YCrashDataType.META_DATA, storeMan.separator(), request), content);
		for (String line : content) {
			if (line.startsWith(TAGS + "=")) {
				TagServlet.writeUploadsTagsToNotes(storeMan, line.substring(TAGS.length() + 1),
						computeCrashRecordFilePath(storageDir, YCrashDataType.NOTES, storeMan.separator(), request));
			}
		}
	}

	/**
	 * The metadata of a web upload, in the metadata file's key=value form.
	 */
	public List<String> buildMetaDataForCoolTools(String device, YCrashDataType dataType, String tags, HttpServletRequest request,
			String timezone, String timestamp) {
		List<String> lines = new ArrayList<>();
		lines.add("hostName=" + device);
		String appName = StoreMan.appName(request.getParameter("app"));
		if (appName != null) {
			lines.add("appName=" + appName);
		}
		lines.add("timeStamp=" + timestamp);
		lines.add("timeZone=" + timezone);
		lines.add("dataType=" + dataType.name());
		if (StringUtil.isValid(tags)) {
			lines.add(TAGS + "=" + tags);
		}
		return lines;
	}

	/**
	 * The path of the data type's file in the incident folder storageDir.
	 */
	public static String computeCrashRecordFilePath(StringBuilder storageDir, YCrashDataType dataType, String separator,
			HttpServletRequest request) {
		String dir = storageDir.toString();
		return (dir.endsWith(separator) ? dir : dir + separator) + dataType.fileName();
	}

	/**
	 * Counts one analysis of the type (GC, TD, HD, ...) in the incident-tracker of the month of the
	 * request's incident (ts): IC, the analyses in all, and the type's count; a capture by the agent
	 * also counts in JC.
	 */
	public void writeAnalysisCount(HttpServletRequest request, boolean isCapture, String type) {
		LocalDateTime ts = LocalDateTime.parse(request.getParameter("ts"), StoreMan.TS_FORMAT);
		StoreMan storeMan = StoreMan.getInstance(request);
		String path = DashboardCalendarServlet.buildITPath(storeMan, new YearMonth(ts.getYear(), ts.getMonthValue()), request);
		synchronized (YCReceiverServlet.class) {
			Map<String, Integer> counts = new LinkedHashMap<>();
			if (storeMan.doesFileExist(path)) {
				for (String line : storeMan.read(path)) {
					String[] keyValue = line.split("=", 2);
					if (keyValue.length == 2) {
						counts.put(keyValue[0].trim(), Integer.parseInt(keyValue[1].trim()));
					}
				}
			}
			counts.merge("IC", 1, Integer::sum);
			counts.merge(type, 1, Integer::sum);
			if (isCapture) {
				counts.merge("JC", 1, Integer::sum);
			}
			List<String> lines = new ArrayList<>();
			counts.forEach((key, count) -> lines.add(key + "=" + count));
			storeMan.create(path, lines);
		}
	}

	/**
	 * Records the request's incident (its device, timestamp and app) in the org's list of reports.
	 */
	public static void insertYcReportData(HttpServletRequest request) {
		StoreMan storeMan = StoreMan.getInstance(request);
		Map<String, String> record = new LinkedHashMap<>();
		record.put("de", request.getParameter("de"));
		record.put("ts", request.getParameter("ts"));
		record.put("app", request.getParameter("app"));
		String path = String.join(storeMan.separator(), storeMan.rootDir(), computeOU(request), "entity", YC_REPORTS);
		storeMan.createOrAppend(path, Arrays.asList(new Gson().toJson(record)));
	}

	/**
	 * The folder name of the request's org.
	 */
	public static String computeOU(HttpServletRequest request) {
		return StoreMan.getInstance(request).defaultOU(CloudUtil.getOrg(request));
	}

	/**
	 * Stores a web upload's GC analysis as an incident (the GCEasyJSONResponse JSON in its GC file)
	 * and counts it, where this server keeps incidents. Failures are logged: the upload's report
	 * stands without them.
	 */
	public void handleEEGCUpload(GCAnalysisResult result, String sharedURL, HttpServletRequest request, boolean isNewReport, String tags,
			String timezone, String timestamp) {
		if (!AppOffering.isYCDeployment() || !isNewReport) {
			return;
		}
		try {
			String json = (String) APIResponseBuilder.buildResponse(result, sharedURL, null, AcceptType.JSON, false, null, null, request);
			storeIncident(request, YCrashDataType.GC, "GC", json, tags, timezone, timestamp);
		} catch (Exception e) {
			s_logger.error("Failed to store the GC log upload as an incident: " + ExceptionUtil.getDetails(e));
		}
	}

	/**
	 * Stores a web upload's thread dump analysis as an incident (the FastThreadJSONResponse JSON in
	 * its THREAD_DUMP file: a report per dump, and the problems across them when there are several)
	 * and counts it, where this server keeps incidents. Failures are logged.
	 */
	public void handleEEFTUpload(MultiDumpAnalysisResult comparativeResult, List<AnalysisResult> results, String sharedURL,
			TopAnalysisResult topHAnalysisResult, HttpServletRequest request, boolean isNewReport, String tags, String timezone,
			String timestamp) {
		if (!AppOffering.isYCDeployment() || !isNewReport) {
			return;
		}
		try {
			FastThreadJSONResponse answer = new FastThreadJSONResponse();
			for (AnalysisResult result : results) {
				ThreadDumpReport report = new ThreadDumpReport();
				report.getProblem().addAll(FastThreadAPIServlet.problems(result.getHtmlContent().pc));
				answer.getThreadDumpReport().add(report);
			}
			if (comparativeResult != null) {
				answer.getProblem().addAll(FastThreadAPIServlet.problems(comparativeResult.getComparativeHtmlContent().pc));
			}
			String json = new GsonBuilder().disableHtmlEscaping().create().toJson(answer);
			storeIncident(request, YCrashDataType.THREAD_DUMP, "TD", json, tags, timezone, timestamp);
		} catch (Exception e) {
			s_logger.error("Failed to store the thread dump upload as an incident: " + ExceptionUtil.getDetails(e));
		}
	}

	/**
	 * The incident of a web upload: a child request names it (the request's ts and de, else now and
	 * this host), its metadata is written once (later uploads to it add their tags to its notes),
	 * then the analysis JSON is stored on the first line of the data type's file, counted and
	 * recorded.
	 */
	private void storeIncident(HttpServletRequest request, YCrashDataType dataType, String countType, String json, String tags,
			String timezone, String timestamp) {
		MockHttpServletRequest childRequest = new MockHttpServletRequest();
		childRequest.setParameter("ts", CalendarIncidentBuilder.getTimestamp(request));
		childRequest.setParameter("de", CalendarIncidentBuilder.getDevice(request));
		childRequest.setParameter("dt", META);
		childRequest.setParameter("apiKey", getAPIKey(request));
		childRequest.setParameter("app", StoreMan.appName(request.getParameter("app")));
		CloudUtil.setOrgInChildRequest(request, childRequest);

		StoreMan storeMan = StoreMan.getInstance(childRequest);
		StringBuilder storageDir = storeMan.computeStorageDir(childRequest, Workflow.RCA);
		if (!storeMan.doesFileExist(computeCrashRecordFilePath(storageDir, YCrashDataType.META_DATA, storeMan.separator(), childRequest))) {
			analyze(null, null,
					buildMetaDataForCoolTools(childRequest.getParameter("de"), dataType, tags, childRequest,
							StringUtil.isValid(timezone) ? timezone : GCAPIServlet.getTimeZone(),
							StringUtil.isValid(timestamp) ? timestamp : BundleUploadServlet.getTimeStamp()),
					childRequest, null, null, null, null, false);
		} else if (StringUtil.isValid(tags)) {
			TagServlet.writeUploadsTagsToNotes(storeMan, tags,
					computeCrashRecordFilePath(storageDir, YCrashDataType.NOTES, storeMan.separator(), childRequest));
		}
		storeMan.create(computeCrashRecordFilePath(storageDir, dataType, storeMan.separator(), childRequest), Arrays.asList(json));
		writeAnalysisCount(childRequest, false, countType);
		insertYcReportData(childRequest);
	}
}
