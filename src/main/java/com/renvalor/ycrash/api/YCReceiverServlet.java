package com.renvalor.ycrash.api;

import com.renvalor.common.home.EEHomePageBuilder;
import com.renvalor.diamondgc.analyzer.DiamondGCAnalysisOrchestrator;
import com.renvalor.diamondgc.api.APIResponseBuilder;
import com.renvalor.diamondgc.api.GCAPIServlet;
import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.parser.DiamondGCParserOrchestrator;
import com.renvalor.fastthread.api.FastThreadAPIServlet;
import com.renvalor.fastthread.api.pojo.FastThreadJSONResponse;
import com.renvalor.fastthread.api.pojo.ThreadDumpReport;
import com.renvalor.fastthread.entity.AnalysisResult;
import com.renvalor.fastthread.entity.MultiDumpAnalysisResult;
import com.renvalor.fastthread.entity.Pattern;
import com.renvalor.fastthread.entity.ProblemCountDescription;
import com.renvalor.fastthread.entity.ThreadDump;
import com.renvalor.fastthread.entity.ThreadDumps;
import com.renvalor.fastthread.parser.ThreadDumpParserOrchestrator;
import com.renvalor.fastthread.util.ProblemPrinter;
import com.renvalor.framework.api.AcceptType;
import com.renvalor.framework.mock.MockHttpServletRequest;
import com.renvalor.heaphero.api.pojo.HeapHeroJSONResponse;
import com.renvalor.heaphero.entity.HDMetaData;
import com.renvalor.heaphero.entity.web.WebResponse;
import com.renvalor.heaphero.parser.PowerBroker;
import com.renvalor.heaphero.superpower.dump.read.DumpCorruptedException;
import com.renvalor.heaphero.ui.HDGetReportDataServlet;
import com.renvalor.util.AppOffering;
import com.renvalor.util.CloudUtil;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.FileUtil;
import com.renvalor.util.StringUtil;
import com.renvalor.ycrash.entity.DeviceRCA;
import com.renvalor.ycrash.entity.Workflow;
import com.renvalor.ycrash.entity.YCrashDataType;
import com.renvalor.ycrash.entity.YCrashResult;
import com.renvalor.ycrash.entity.YearMonth;
import com.renvalor.ycrash.entity.top.analysis.TopAnalysisResult;
import com.renvalor.ycrash.orchestrator.CalendarIncidentBuilder;
import com.renvalor.ycrash.orchestrator.DeviceReportAnalyzer;
import com.renvalor.ycrash.report.ReportURL;
import com.renvalor.ycrash.storage.StoreMan;
import com.renvalor.ycrash.ui.DashboardCalendarServlet;
import com.renvalor.ycrash.ui.TagServlet;

import io.cyrizo.CyriZoOrchestrator;
import io.cyrizo.entity.CyriZoAPIResponse;
import io.cyrizo.entity.CyriZoView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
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
	public static final String REPORT_PAGE = "yc-report.jsp";
	public static final String LOGS = "logs";
	public static final String LS_API_RESPONSE = "ls-api-response.json";
	public static final String FAILED = "Sorry, Failed to handle your request";
	public static final String NO_INCIDENT = "The incident is not named: give the parameters de (device) and ts (yyyy-MM-dd'T'HH-mm-ss).";

	public static String getAPIKey(HttpServletRequest request) {
		return EEHomePageBuilder.getApiKey(request);
	}

	/**
	 * The agent's post of one artifact of the incident that de and ts name: dt names its kind (see
	 * dataType), fileName the file it was (an application log's name), and the body is the
	 * artifact. It is stored with its analysis (see analyze); the answer is the incident report's
	 * URL, or 400 with the reason when the incident is not named or the artifact not of its kind.
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType("text/plain");
		try {
			// The body is read before any parameter, so that a form content type does not consume it.
			byte[] body = IOUtils.toByteArray(request.getInputStream());
			if (!StringUtil.isValid(request.getParameter("de")) || !StringUtil.isValid(request.getParameter("ts"))) {
				throw new IllegalArgumentException(NO_INCIDENT);
			}
			String fileName = request.getParameter("fileName");
			String filePath = null;
			List<String> content = null;
			if (dataType(request.getParameter("dt")) == YCrashDataType.HEAP_DUMP) {
				File file = new File(FileUtil.getUploadDirAbsFilePath(), UUID.randomUUID() + "-" + new File(String.valueOf(fileName)).getName());
				Files.createDirectories(file.getParentFile().toPath());
				Files.write(file.toPath(), body);
				filePath = file.getAbsolutePath();
			} else {
				content = new String(body, StandardCharsets.UTF_8).lines().collect(Collectors.toList());
			}
			analyze(response, filePath, content, request, request.getParameter("app"), null, fileName, request.getContentType(), false);
			response.getWriter().write(REPORT_PAGE + "?" + ReportURL.getReportParameters(request));
		} catch (IllegalArgumentException | DateTimeException e) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			response.getWriter().write(e.getMessage());
		} catch (Exception e) {
			s_logger.error("Failed to receive the artifact: " + ExceptionUtil.getDetails(e));
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.getWriter().write(FAILED);
		}
	}

	/**
	 * The data type a dt value names: meta the metadata, else the name of the type's file without
	 * its extension (gc, td, hd, top, ps, kernel, vmstat, df, netstat, ping, dmesg, access-log,
	 * applog, hdsub); null for any other.
	 */
	public static YCrashDataType dataType(String dt) {
		if (META.equals(dt)) {
			return YCrashDataType.META_DATA;
		}
		for (YCrashDataType dataType : YCrashDataType.values()) {
			String name = dataType.fileName();
			if (dataType != YCrashDataType.NOTES && dataType != YCrashDataType.RCA && name.substring(0, name.indexOf('.')).equals(dt)) {
				return dataType;
			}
		}
		return null;
	}

	/**
	 * Stores what the request's dt names in its incident folder, with what its readers read, and
	 * counts its analysis: dt=meta stores content as the metadata file, its tags line merged into
	 * the incident's notes; a GC log (content) its GCEasyJSONResponse, a
	 * thread dump its FastThreadJSONResponse, a heap dump (the file at filePath) its analysis in the
	 * hd/ folder as HDGetReportDataServlet reads it, an application log is kept in logs/ as
	 * fileName and the errors of all the logs in ls-api-response.json; a device's capture is stored
	 * as sent and the device findings of all of them in the RCA file. Throws
	 * IllegalArgumentException for a dt of no data type and for an artifact not of its kind.
	 */
	public void analyze(HttpServletResponse response, String filePath, List<String> content, HttpServletRequest request, String app,
			String pid, String fileName, String contentType, boolean isCompressed) throws IOException, ServletException {
		YCrashDataType dataType = dataType(request.getParameter("dt"));
		if (dataType == null) {
			throw new IllegalArgumentException("Unknown data type: dt=" + request.getParameter("dt"));
		}
		StoreMan storeMan = StoreMan.getInstance(request);
		StringBuilder storageDir = storeMan.computeStorageDir(request, Workflow.RCA);
		String path = computeCrashRecordFilePath(storageDir, dataType, storeMan.separator(), request);
		switch (dataType) {
		case META_DATA:
			storeMan.create(path, content);
			for (String line : content) {
				if (line.startsWith(TAGS + "=")) {
					TagServlet.writeUploadsTagsToNotes(storeMan, line.substring(TAGS.length() + 1),
							computeCrashRecordFilePath(storageDir, YCrashDataType.NOTES, storeMan.separator(), request));
				}
			}
			break;
		case GC:
			GCLog gcLog = new DiamondGCParserOrchestrator().parse(content, null, null);
			if (gcLog == null || gcLog.getGcEvents() == null || gcLog.getGcEvents().isEmpty()) {
				throw new IllegalArgumentException(GCAPIServlet.NOT_A_GC_LOG);
			}
			GCAnalysisResult result = new DiamondGCAnalysisOrchestrator().orchestrate(gcLog, fileName, null, null, request);
			storeMan.create(path, Arrays.asList((String) APIResponseBuilder.buildResponse(result, null, null, AcceptType.JSON, false, null, null, request)));
			writeAnalysisCount(request, true, "GC");
			break;
		case THREAD_DUMP:
			ThreadDumps shellObject = new ThreadDumpParserOrchestrator().parse(content, fileName);
			List<ThreadDump> threadDumps = new ArrayList<>(shellObject.getThreadDumps());
			if (threadDumps.isEmpty() || threadDumps.get(0).getThreads().size() <= FastThreadAPIServlet.MIN_THREADS) {
				throw new IllegalArgumentException(FastThreadAPIServlet.NOT_A_THREAD_DUMP);
			}
			FastThreadJSONResponse answer = FastThreadAPIServlet.analyse(threadDumps, shellObject, request);
			storeMan.create(path, Arrays.asList(new GsonBuilder().disableHtmlEscaping().create().toJson(answer)));
			writeAnalysisCount(request, true, "TD");
			break;
		case HEAP_DUMP:
			storeHeapAnalysis(request, storeMan, storageDir, filePath, fileName);
			writeAnalysisCount(request, true, "HD");
			break;
		case APP_LOG:
			String logsDir = storageDir + LOGS + storeMan.separator();
			storeMan.create(logsDir + new File(StringUtil.isValid(fileName) ? fileName : "applog").getName() + ".txt", content);
			storeMan.create(storageDir + LS_API_RESPONSE, Arrays.asList(new Gson().toJson(findLogErrors(storeMan, logsDir))));
			writeAnalysisCount(request, true, "AL");
			break;
		default:
			String rcaPath = computeCrashRecordFilePath(storageDir, YCrashDataType.RCA, storeMan.separator(), request);
			boolean isFirstCapture = !storeMan.doesFileExist(rcaPath);
			storeMan.create(path, content);
			ProblemPrinter report = DeviceReportAnalyzer.processDeviceArtifacts(request, new YCrashResult()).getRcaReport();
			DeviceRCA rca = new DeviceRCA(statements(report.getDeviceProblemCountMap()), statements(report.getDeviceWarningCountMap()));
			storeMan.create(rcaPath, Arrays.asList(new GsonBuilder().disableHtmlEscaping().create().toJson(rca)));
			// the device's captures of an incident are one analysis
			if (isFirstCapture) {
				writeAnalysisCount(request, false, "DC");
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
			String timezone, String timestamp) throws IOException, ServletException {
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

	/**
	 * The heap dump at filePath analysed (PowerBroker) into the incident's hd/ folder: its figures
	 * (the performance report) and its leak suspects (the troubleshooting report's problems); its
	 * metadata and the incident's notes (the number of problems) are stored by createIncidentHD.
	 */
	private static void storeHeapAnalysis(HttpServletRequest request, StoreMan storeMan, StringBuilder storageDir, String filePath,
			String fileName) throws IOException {
		HDMetaData metaData = new HDMetaData();
		metaData.setLocalFilePath(filePath);
		metaData.setHDFileName(fileName);
		WebResponse webResponse = new WebResponse();
		HeapHeroJSONResponse apiResponse = new HeapHeroJSONResponse();
		try {
			PowerBroker.webInvoke(filePath, metaData, new ProblemPrinter(false), new ProblemPrinter(false), request, webResponse, apiResponse);
		} catch (DumpCorruptedException e) {
			throw new IllegalArgumentException("Heap Dump file is corrupted: " + e.getMessage());
		}
		if (!PowerBroker.isTotalCountPresent(webResponse)) {
			throw new IllegalArgumentException("Heap dump analysis failed");
		}
		String hdDir = storageDir + "hd" + storeMan.separator();
		storeMan.create(hdDir + HDGetReportDataServlet.SUPERPOWER_DIR + storeMan.separator() + YCrashDataType.HEAP_DUMP.fileName(),
				Arrays.asList(new Gson().toJson(webResponse)));
		storeMan.create(hdDir + HDGetReportDataServlet.EAT_DIR + storeMan.separator() + HDGetReportDataServlet.EAT_PROBLEMS,
				Arrays.asList(new Gson().toJson(Collections.singletonMap("leakProblems", apiResponse.getProblems()))));
		CalendarIncidentBuilder.createIncidentHD(metaData, request, true, true, apiResponse.getProblems().size());
	}

	/**
	 * The errors of each log in the logs folder (its name without .txt), as the text view of the
	 * log's analysis counts them.
	 */
	private static CyriZoAPIResponse findLogErrors(StoreMan storeMan, String logsDir) {
		List<String> paths = new ArrayList<>();
		storeMan.getStorageHandler().listFilesRecursively(logsDir, paths);
		List<CyriZoAPIResponse.FileErrors> fileErrors = new ArrayList<>();
		for (String path : paths) {
			List<CyriZoAPIResponse.ErrorCount> errorCount = new ArrayList<>();
			CyriZoOrchestrator.analyze(storeMan.read(path), CyriZoView.TEXT).getTextViewLogAnalytics().getTopErrors()
					.forEach((error, count) -> errorCount.add(new CyriZoAPIResponse.ErrorCount(error, count)));
			String name = new File(path).getName();
			fileErrors.add(new CyriZoAPIResponse.FileErrors(name.substring(0, name.length() - ".txt".length()), errorCount));
		}
		return new CyriZoAPIResponse(fileErrors);
	}

	/**
	 * The header texts of the findings, as the report's summary shows them.
	 */
	private static List<String> statements(Map<Pattern.Effect, List<ProblemCountDescription>> findings) {
		List<String> statements = new ArrayList<>();
		findings.values().forEach(list -> list.forEach(pcDesc -> statements.add(
				pcDesc.getHeaderDescription() != null ? pcDesc.getHeaderDescription() : pcDesc.getDescription())));
		return statements;
	}
}
