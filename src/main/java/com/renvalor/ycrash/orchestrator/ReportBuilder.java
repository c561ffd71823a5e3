/*
 * Builds the root-cause-analysis result for one stored incident. Each analysis step reads a JSON
 * or text artifact from the storage directory that StoreMan computes for the request, turns its
 * findings into items on one shared ProblemPrinter, and stores the parsed data on a YCrashResult.
 * Steps run one after another against the same result and report, and each catches and logs its
 * own failures, so a missing or broken artifact leaves only its own part empty. Thread-dump
 * problems are deduplicated and regrouped by thread name before they are added, and every item
 * passes a discard-rule filter keyed by app name. The rest of the class answers existence and
 * progress checks for the artifacts, notably the heap-dump index files kept locally or in a zip in
 * remote storage, and builds the text, image and recommendations for the page shown when a report
 * has no data.
 */
package com.renvalor.ycrash.orchestrator;

import com.eat.exception.AnalysisException;
import com.eat.model.heapproblem.HeapProblem;
import com.google.gson.Gson;
import com.renvalor.diamondgc.api.pojo.GCEasyJSONResponse;
import com.renvalor.diamondgc.reporter.DataFormatter;
import com.renvalor.entity.threshold.Threshold;
import com.renvalor.fastthread.api.pojo.FastThreadJSONResponse;
import com.renvalor.fastthread.api.pojo.ThreadDumpReport;
import com.renvalor.fastthread.parser.ParserUtil;
import com.renvalor.fastthread.reporter.PCDescriptionFactory;
import com.renvalor.fastthread.util.ProblemPrinter;
import com.renvalor.framework.api.BaseJSONResponse;
import com.renvalor.framework.api.pojo.Problem;
import com.renvalor.framework.api.pojo.ProblemLevel;
import com.renvalor.framework.entity.Severity;
import com.renvalor.heaphero.api.pojo.HeapHeroJSONResponse;
import com.renvalor.heaphero.entity.ErrorData;
import com.renvalor.heaphero.entity.ErrorHandler;
import com.renvalor.heaphero.entity.ErrorRecommendation;
import com.renvalor.heaphero.entity.HDMetaData;
import com.renvalor.heaphero.entity.superpower.SuperPowerResponse;
import com.renvalor.heaphero.ui.HDGetReportDataServlet;
import com.renvalor.util.App;
import com.renvalor.util.AppOffering;
import com.renvalor.util.CloudUtil;
import com.renvalor.util.ContentEncoding;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.FileUtil;
import com.renvalor.util.StringUtil;
import com.renvalor.util.UserErrorUtil;
import com.renvalor.ycrash.analyzer.AccessLogAnalyzer;
import com.renvalor.ycrash.entity.Workflow;
import com.renvalor.ycrash.entity.YCrashDataType;
import com.renvalor.ycrash.entity.YCrashResult;
import com.renvalor.ycrash.entity.accesslog.AccessLog;
import com.renvalor.ycrash.entity.accesslog.analysis.AccessLogAnalysisResult;
import com.renvalor.ycrash.entity.discard.DiscardSettings;
import com.renvalor.ycrash.entity.heap.HDSub;
import com.renvalor.ycrash.entity.heap.YCrashHeapResult;
import com.renvalor.ycrash.entity.m3.M3ActionReasons;
import com.renvalor.ycrash.entity.metadata.MetaData;
import com.renvalor.ycrash.entity.notes.Notes;
import com.renvalor.ycrash.entity.thread.UniqueBlockedThread;
import com.renvalor.ycrash.entity.thread.UniqueCPUThread;
import com.renvalor.ycrash.entity.thread.UniqueWatingThreads;
import com.renvalor.ycrash.entity.thread.YCrashThreadResult;
import com.renvalor.ycrash.parser.AccessLogParser;
import com.renvalor.ycrash.parser.HDSubParser;
import com.renvalor.ycrash.report.ReportURL;
import com.renvalor.ycrash.storage.StoreMan;
import com.renvalor.ycrash.ui.RCAHTMLBuilder;
import com.renvalor.ycrash.ui.ReportLoaderFTServlet;
import com.renvalor.ycrash.ui.ReportLoaderServlet;
import com.renvalor.ycrash.ui.helptext.HelpTextReportRCA;
import com.renvalor.ycrash.util.DiscardRuleSettings;
import com.renvalor.ycrash.util.RCAReportItemFactoryYC;

import io.cyrizo.CyriZoOrchestrator;
import io.cyrizo.entity.CyriZo;
import io.cyrizo.entity.CyriZoAPIResponse;
import io.cyrizo.entity.CyriZoView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * All members are static; callers pass the request, store and result into each method, so the
 * class keeps no state of its own beyond constants.
 */
public class ReportBuilder {

	private static final Logger				s_logger					= LogManager.getLogger(ReportBuilder.class);

	/**
	 * Placeholder that buildStackStraceHyperlink replaces with each thread-dump URL inside
	 * HYPERLINK.
	 */
	public static final String				HREF						= "<HREF>";

	/**
	 * Opening of a thread-dump link; the dump id, an optional comma and ANCHOR_CLOSING are
	 * appended after it, so each link reads as thread dump followed by the id.
	 */
	public static final String				HYPERLINK					= "<a href=" + HREF
			+ " class=\"hyperlink underline\" target=\"_blank\"><u>thread dump ";

	public static final String				ANCHOR_CLOSING				= "</u></a>";
	/**
	 * Closing words of a blocked-thread description; extractBlockedThreadInfo ends the blocked-on
	 * name right after the last occurrence of this text.
	 */
	public static final String				PROLONGED					= "prolonged period";
	/**
	 * HTML returned by getReasonForHDParsingError when the stored heap result contains the
	 * insufficient-memory marker.
	 */
	public static final String				INSUFFICIENT_MEMORY			= " <h1> Insufficient Memory! </h1>"
			+ " <br/>Unable to parse the heap dump, since the heap dump file size is larger than the tool's allocated memory size."
			+ " Thus we are showing only a subset of heap information."
			+ " To see the complete heap analysis report please increase the tool's memory size.";

	public static final String				PATH_EQUALS					= "p=";

	/**
	 * Runs every analysis against one storage directory in a fixed order, all writing into the
	 * same result and report. Metadata and notes are read last, so when the steps above look up
	 * the app name for discard rules they see whatever metadata the new result already holds. If
	 * an exception escapes, the user is routed to the error page, but the result built so far is
	 * still returned.
	 */
	public static YCrashResult process(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		YCrashResult result = new YCrashResult();
		try {

			// One report shared by all steps, so items appear in the order the steps run.
			ProblemPrinter rcaReport = new ProblemPrinter(Boolean.TRUE);
			result.setRcaReport(rcaReport);

			StoreMan storeMan = StoreMan.getInstance(request);
			String storagePath = storeMan.computeStorageDir(request, Workflow.RCA).toString();
			result.setStoragePath(storagePath);

			// Loaded once and passed to each step so every item is filtered by the same rules.
			DiscardSettings discardRules = DiscardRuleSettings.loadSettings();

			// Device-level steps such as disk, vmstat, top, netstat and kernel live in
			// DeviceReportAnalyzer; the application-level steps are in this class.
			DeviceReportAnalyzer.doDFAnalysis(result, rcaReport, storagePath, request);
			DeviceReportAnalyzer.doVMStatAnalysis(storeMan, result, storagePath);
			DeviceReportAnalyzer.doTopAnalysis(result, rcaReport, storagePath, request);
			doGCAnalysis(result, rcaReport, storagePath, request, discardRules);
			doTDAnalysis(result, rcaReport, storagePath, request, discardRules);
			doHDAnalysis(result, rcaReport, storagePath, request, discardRules);
			doHDSubAnalysis(result, rcaReport, storagePath, request);
			doAppLogAnalysis(result, rcaReport, storagePath, request, discardRules);
			DeviceReportAnalyzer.doNetstatAnalysis(result, rcaReport, storagePath, request);
			DeviceReportAnalyzer.doKernelAnalysis(result, rcaReport, storagePath, request);
			readMetadata(storeMan, result, storagePath);
			readNotes(storeMan, result, storagePath);
		}
		catch (Exception e) {
			s_logger.error("Failed to process yc report request: " + ExceptionUtil.getDetails(e));
			UserErrorUtil.routeToErrorPage("Sorry, Failed to handle your request", request, response, App.YC);
		}

		return result;
	}

	/**
	 * Treats the incident as agent-captured when the stored metadata has a Java version string
	 * containing Java or java; both checks are case-sensitive, so a string holding only JAVA
	 * counts as not. Any exception yields false.
	 */
	public static boolean isAgentIncident(HttpServletRequest request) {
		try {
			StoreMan storeMan = StoreMan.getInstance(request);
			String storagePath = storeMan.computeStorageDir(request, Workflow.RCA).toString();
			MetaData metaData = storeMan.readMetaData(storagePath);
			boolean hasJavaVersion = metaData != null && metaData.getJavaVersion() != null ? (metaData.getJavaVersion().contains("Java") || metaData.getJavaVersion().contains("java")) ? Boolean.TRUE: Boolean.FALSE : Boolean.FALSE;
			return (StringUtil.isValid(metaData.getJavaVersion()) && hasJavaVersion) ? Boolean.TRUE : Boolean.FALSE;
		}
		catch (Exception e) {
			s_logger.error("Failed to check report type: " + ExceptionUtil.getDetails(e));
		}

		return Boolean.FALSE;
	}

	/**
	 * Variant of process for a caller-supplied result and discard rules. It attaches a new report,
	 * then runs only the GC, thread, heap and app-log steps, or just the heap step for heap-only
	 * requests. Metadata already set on the result supplies the app name for discard filtering.
	 * Failures are only logged, never routed to an error page.
	 */
	public static YCrashResult processAppArtifacts(YCrashResult result, HttpServletRequest request, DiscardSettings discardRules) {
		try {
			ProblemPrinter rcaReport = new ProblemPrinter(Boolean.TRUE);
			result.setRcaReport(rcaReport);

			StoreMan storeMan = StoreMan.getInstance(request);
			String storagePath = storeMan.computeStorageDir(request, Workflow.RCA).toString();
			result.setStoragePath(storagePath);

			// Heap-only requests skip every other artifact and return at once.
			if (RCAHTMLBuilder.isOnlyHeap(request)) {
				doHDAnalysis(result, rcaReport, storagePath, request, discardRules);
				return result;
			}

			doGCAnalysis(result, rcaReport, storagePath, request, discardRules);
			doTDAnalysis(result, rcaReport, storagePath, request, discardRules);
			doHDAnalysis(result, rcaReport, storagePath, request, discardRules);
			doAppLogAnalysis(result, rcaReport, storagePath, request, discardRules);
		}
		catch (Exception e) {
			s_logger.error("Failed to process yc report request: " + ExceptionUtil.getDetails(e));
		}

		return result;
	}

	/**
	 * Fresh result carrying only metadata and notes; no report is attached to it.
	 */
	public static YCrashResult processMetaAndNotes(HttpServletRequest request) {
		YCrashResult result = new YCrashResult();
		try {

			StoreMan storeMan = StoreMan.getInstance(request);
			String storagePath = storeMan.computeStorageDir(request, Workflow.RCA).toString();

			readMetadata(storeMan, result, storagePath);
			readNotes(storeMan, result, storagePath);
		}
		catch (Exception e) {
			s_logger.error("Failed to process metadata and notes request: " + ExceptionUtil.getDetails(e));
		}

		return result;
	}

	/**
	 * True only when the stored thread-dump JSON exists; any exception gives false.
	 */
	public static boolean doesTDFileExist(HttpServletRequest request) {
		try {
			StoreMan storeMan = StoreMan.getInstance(request);
			String dirPath = storeMan.computeStorageDir(request, Workflow.RCA).toString();

			// As everywhere in this class, the artifact file name is concatenated directly onto
			// the storage directory string.
			if (storeMan.doesFileExist(dirPath + YCrashDataType.THREAD_DUMP.fileName())) {
				return Boolean.TRUE;
			}
		}
		catch (Exception e) {
			s_logger.error("Failed to do doTDAnalysis: " + ExceptionUtil.getDetails(e));
		}
		return Boolean.FALSE;
	}

	/**
	 * Deserializes the first stored line as the full JSON response, so the file holds the whole
	 * document on that line. The response is loaded into the request and session before report
	 * items are built, and the per-dump reports then become the result's thread data.
	 */
	public static void doTDAnalysis(YCrashResult result, ProblemPrinter rcaReport, String dirPath, HttpServletRequest request, DiscardSettings discardRules) {
		try {
			StoreMan storeMan = StoreMan.getInstance(request);
			// A missing file is not an error here; the result simply keeps no thread data.
			if (!storeMan.doesFileExist(dirPath + YCrashDataType.THREAD_DUMP.fileName())) {
				return;
			}

			List<String> content = storeMan.read(dirPath + YCrashDataType.THREAD_DUMP.fileName());

			FastThreadJSONResponse ftResponse = (new Gson()).fromJson(content.get(0), FastThreadJSONResponse.class);

			// Loads the parsed response into the request and then the session before the report
			// parameters are read and the items are built.
			ReportLoaderServlet.populateORequest(request, ftResponse);
			ReportLoaderFTServlet.loadFTAnalysisResultToSession(request);

			String ycParameters = ReportURL.getReportParameters(request);
			// App name comes from the result's metadata, or is empty when none has been read yet.
			addThreadAnalysisToRCAReport(rcaReport, ycParameters, ftResponse, discardRules, result.getMetaData() != null ? result.getMetaData().getAppName() : "", request);

			YCrashThreadResult threadResult = new YCrashThreadResult(ftResponse.getThreadDumpReport());
			result.setThreadResult(threadResult);
		}
		catch (Exception e) {
			s_logger.error("Failed to read thread analysis data, because: " + ExceptionUtil.getDetails(e));
		}
	}


	/**
	 * Copies stored metadata onto the result; a failure is only logged and leaves the result's
	 * metadata as it was.
	 */
	public static void readMetadata(StoreMan storeMan, YCrashResult result, String dirPath) {
		try {

			MetaData metaData = storeMan.readMetaData(dirPath);
			result.setMetaData(metaData);
		}
		catch (Exception e) {
			s_logger.error("Failed to do readMetadata: " + ExceptionUtil.getDetails(e));
		}
	}

	/**
	 * Copies stored notes onto the result; a failure is only logged and leaves the notes as they
	 * were.
	 */
	public static void readNotes(StoreMan storeMan, YCrashResult result, String dirPath) {
		try {

			Notes notes = storeMan.readNotes(dirPath);
			result.setNotes(notes);
		}
		catch (Exception e) {
			s_logger.error("Failed to do readMetadata: " + ExceptionUtil.getDetails(e));
		}
	}
	
	/**
	 * World-class report requests are judged by the heap index files, which can throw
	 * AnalysisException when shouldThrowError is set; other requests only need the stored heap
	 * JSON. Unlike the other existence checks, exceptions here are logged and rethrown rather than
	 * turned into false.
	 */
	public static boolean doesHDFileExist(HttpServletRequest request, boolean shouldThrowError) {
		try {
			StoreMan storeMan = StoreMan.getInstance(request);
			String dirPath = storeMan.computeStorageDir(request, Workflow.RCA).toString();
			boolean isWorldClassReportRequest = AppOffering.isWorldClassReportRequest(request);
			return isWorldClassReportRequest ? doesIndexFilesExists(request, shouldThrowError) : storeMan.doesFileExist(dirPath + YCrashDataType.HEAP_DUMP.fileName());
		}
		catch (Exception e) {
			s_logger.error("Failed to do doHDAnalysis: " + ExceptionUtil.getDetails(e));
			throw e;
		}
	}
	
	/**
	 * A stored heap JSON counts as valid only when it carries a non-empty graph URL; a null read,
	 * a parse failure or an empty URL gives false.
	 */
	public static boolean isValidHDResponse(HttpServletRequest request) {
		try {
			StoreMan storeMan = StoreMan.getInstance(request);
			String dirPath = storeMan.computeStorageDir(request, Workflow.RCA).toString();
			List<String> content = storeMan.read(dirPath + YCrashDataType.HEAP_DUMP.fileName());
			
			if (content == null) {
				return Boolean.FALSE;
			}
			
			// Only the first stored line is parsed, matching how the heap JSON is read elsewhere
			// in this class.
			BaseJSONResponse jsonResponseObj = (new Gson()).fromJson(content.get(0), HeapHeroJSONResponse.class);
			
			if (StringUtil.isValid(jsonResponseObj.getGraphURL())) {
				return Boolean.TRUE;
			}
		} catch (Exception e) {
			s_logger.error("Failed to do doHDAnalysis: " + ExceptionUtil.getDetails(e));
		}
		
		return Boolean.FALSE;
	}

	/**
	 * Looks for the in-progress tracker in two places: directly under the storage directory first,
	 * then inside the hd subfolder built by getHDAnalysisPath. Finding either means analysis is
	 * still running; exceptions give false.
	 */
	public static boolean doesHDAnalysisInProgressFileExist(HttpServletRequest request) {
		try {
			s_logger.info("Checking hd-analysis-tracker file in storage...");
			StoreMan storeMan = StoreMan.getInstance(request);
			String dirPath = storeMan.computeStorageDir(request, Workflow.RCA).toString();
			StringBuilder hdAnalysisPath = new StringBuilder(dirPath);
			hdAnalysisPath.append("hd-analysis-in-progress.txt");
			s_logger.info("Old hd-analysis-tracker file path - " + hdAnalysisPath);
			if (storeMan.doesFileExist(hdAnalysisPath.toString())) {
				s_logger.info("Old hd-analysis-tracker found in storage");
				return Boolean.TRUE;
			}
			s_logger.info("Old hd-analysis-tracker not found in storage");
			String hdProgressAnalysisPath = getHDAnalysisPath(dirPath, storeMan);
			s_logger.info("New hd-analysis-tracker file path - " + hdProgressAnalysisPath);
			if (storeMan.doesFileExist(hdProgressAnalysisPath)) {
				s_logger.info("New hd-analysis-tracker found in storage");
				return Boolean.TRUE;
			}
			s_logger.info("New hd-analysis-tracker not found in storage");
		}
		catch (Exception e) {
			s_logger.error("Failed to do doesHDAnalysisInProgressFileExist: " + ExceptionUtil.getDetails(e));
		}
		return Boolean.FALSE;
	}
	
	/**
	 * Example: with storage directory D and separator /, the result is
	 * Dhd/hd-analysis-in-progress.txt, since the directory string is concatenated as it stands.
	 */
	public static String getHDAnalysisPath(String dirPath, StoreMan storeMan) {
		StringBuilder hdAnalysisPath = new StringBuilder();
		hdAnalysisPath.append(dirPath).append("hd")
		.append(storeMan.separator())
		.append("hd-analysis-in-progress.txt");
		return hdAnalysisPath.toString();
	}

	/**
	 * True only when the hdsub text file exists; any exception gives false.
	 */
	public static boolean doesHDSubFileExist(HttpServletRequest request) {
		try {
			StoreMan storeMan = StoreMan.getInstance(request);
			String dirPath = storeMan.computeStorageDir(request, Workflow.RCA).toString();

			if (storeMan.doesFileExist(dirPath + YCrashDataType.HDSUB.fileName())) {
				return Boolean.TRUE;
			}
		}
		catch (Exception e) {
			s_logger.error("Failed to check hdsub.txt file exists: " + ExceptionUtil.getDetails(e));
		}
		return Boolean.FALSE;
	}

	/**
	 * @param result
	 * @param rcaReport
	 * @param dirPath
	 * @param request
	 * @param discardRules
	 */
	public static void doHDAnalysis(YCrashResult result, ProblemPrinter rcaReport, String dirPath, HttpServletRequest request, DiscardSettings discardRules) {
		// Two storage layouts are handled. When the single heap JSON exists, its problems and heap
		// data are used directly; otherwise problems come from the EAT files under hd, and heap
		// data from the superpower JSON under hd/superpower, stored under the same file name as
		// the heap JSON.
		try {
			s_logger.info("HD json reading started");
			StoreMan storeMan = StoreMan.getInstance(request);
			if (storeMan.doesFileExist(dirPath + YCrashDataType.HEAP_DUMP.fileName())) {
				List<String> content = storeMan.read(dirPath + YCrashDataType.HEAP_DUMP.fileName());
				HeapHeroJSONResponse hdResponse = (new Gson()).fromJson(content.get(0), HeapHeroJSONResponse.class);
				addHDProblemsToRCAReport(rcaReport, hdResponse, request, discardRules, result.getMetaData() != null ? result.getMetaData().getAppName() : "");
				YCrashHeapResult heapResult = new YCrashHeapResult(hdResponse);
				result.setHeapResult(heapResult);
			}
			else {
				HDGetReportDataServlet serv = new HDGetReportDataServlet();
				// Problems are added before the superpower JSON is checked, so the report can hold
				// heap items while the result has no heap data.
				HeapProblem problems = serv.readEATProblems(request, dirPath + "hd" + storeMan.separator());
				addNewHDProblemsToRCAReport(rcaReport, problems, request, discardRules, result.getMetaData() != null ? result.getMetaData().getAppName() : "");
				String superPowerPath = new StringBuilder(dirPath).append("hd").append(storeMan.separator()).append("superpower").append(storeMan.separator()).append(YCrashDataType.HEAP_DUMP.fileName()).toString();
				// Without the superpower JSON the heap result stays unset and only an info line is
				// logged.
				if (storeMan.doesFileExist(superPowerPath)) {
					List<String> content = storeMan.read(superPowerPath);
					SuperPowerResponse superPowerResponse = (new Gson()).fromJson(content.get(0), SuperPowerResponse.class);
					YCrashHeapResult heapResult = new YCrashHeapResult(superPowerResponse);
					result.setHeapResult(heapResult);
				}
				else {
					s_logger.info("HD json doesn't exist!");
				}
			}
		}
		catch (Exception e) {
			s_logger.error("Failed to read HeapDump analysis data, because: " + ExceptionUtil.getDetails(e));
		}
	}	
	
	/**
	 * Explains why heap data is partial: a not-available HTML box when the heap JSON is missing,
	 * INSUFFICIENT_MEMORY when the stored text holds the insufficient-memory marker, an
	 * unsupported note when it contains fault, and an empty string otherwise or on failure. The
	 * marker is tested first, so text containing both gets the memory message.
	 */
	public static String getReasonForHDParsingError(HttpServletRequest request) {
		
		try {
			StoreMan storeMan = StoreMan.getInstance(request);
			String dirPath = storeMan.computeStorageDir(request, Workflow.RCA).toString();
			
			if (!storeMan.doesFileExist(dirPath + YCrashDataType.HEAP_DUMP.fileName())) {
				s_logger.info("HD json doesn't exist!");
				return "<div class=\"row row-boxes\"><div class=\"box box-no-data\">\n"
						+ "<h3 class=\"no-data-heading\">Heap dump not available!</h3><h3 class=\"no-data-text\">Thus we are showing only a subset of heap information."
						+ "<a href=\"https://docs.vendor.example/faq/heap-dump-not-generated.html\" class=\"hyperlink medium\" target=\"_blank\"> (How to fix?)</a></h3>\n"
						+ "</div></div>";			
			}
			
			// Only the first stored line is searched for the markers.
			String response = storeMan.read(dirPath + YCrashDataType.HEAP_DUMP.fileName()).get(0);
			if (response.contains("Insufficient Memory_@_")) {
				return INSUFFICIENT_MEMORY;
			}
			else if (response.contains("fault")){
				return "Unsupported Heap Dump! Thus we are showing only a subset of heap information.";
			}
			else {
				return "";
			}
			
		} catch (Exception e) {
			s_logger.error("Failed to read HeapDump analysis data, because: " + ExceptionUtil.getDetails(e));
		}
		return "";
	}
	
	/**
	 * Shorthand with an empty hyperlink.
	 */
	private static String getMessage(String message, HttpServletRequest request, boolean shouldSuffix) {
		return getMessage(message, "", request, shouldSuffix);		
	}
	
	/**
	 * Shorthand with no error record, so the message text is always used when no parameter
	 * overrides it.
	 */
	private static String getMessage(String message, String hyperlink, HttpServletRequest request, boolean shouldSuffix) {
		return getMessage(message, hyperlink, request, shouldSuffix, null);			
	}

	/**
	 * Request parameters take priority: noLicense yields the license message, then inProgress
	 * yields the message plus still-in-progress text, both ignoring errorData and the suffix. Only
	 * otherwise does a non-null errorData replace everything with its title. The suffix reads not
	 * available for uploads, and not captured plus the hyperlink otherwise; for example GC log
	 * with link L becomes GC log not captured!L.
	 */
	private static String getMessage(String message, String hyperlink, HttpServletRequest request, boolean shouldSuffix, ErrorData errorData) {
		boolean isInProgress = request.getParameter("inProgress") != null;
		boolean isNotLicensed = request.getParameter("noLicense") != null;
		StringBuilder messageBuilder = new StringBuilder();
		
		if (isNotLicensed) {
			messageBuilder.append("Sorry! To see this feature you need to buy yCrash License.");
		} else if(isInProgress) {
			messageBuilder.append(message)
			.append(" analysis is <b>still in progress</b>. Please visit this page in few minutes");
		} else {
			if (errorData != null) {
				return errorData.getTitle();
			}
			
			messageBuilder.append(message);
			// Only the not-captured form carries the help link; isManualUpload reads the notes
			// tags to choose.
			if (shouldSuffix) {
				messageBuilder.append(
						isManualUpload(request) ? " not available!" : 
							" not captured!" + hyperlink);
			}
		}
		
		return messageBuilder.toString();
	}
	
	/**
	 * Picks the no-data message for GC and appends the matching image path to imgURL. A missing GC
	 * JSON gives GC log with the suffix; an insufficient-memory response gives its fault details
	 * with the marker turned into an exclamation, e.g. Insufficient Memory_@_X becomes
	 * Insufficient Memory! X, and adds no image; anything else is reported as unsupported. Read
	 * and parse failures are not caught here and reach the caller.
	 */
	public static String getGCErrorMessage(StringBuilder imgURL, HttpServletRequest request, StoreMan storeMan, String hyperlink) {
		
		String dirPath = storeMan.computeStorageDir(request, Workflow.RCA).toString();		
		if (!storeMan.doesFileExist(dirPath + YCrashDataType.GC.fileName())) {
			
			s_logger.info("GC json doesn't exist!");
			imgURL.append("assets/yc-images/gc-not-available.png");
			return getMessage("GC log", hyperlink, request, true);
		}
		
		String response = storeMan.read(dirPath + YCrashDataType.GC.fileName()).get(0);
		if (response.contains("Insufficient Memory_@_")) {
			
			// The stored text is parsed as JSON with a fault object holding a details string.
			JSONObject json = new JSONObject(response);
			String msg = ((JSONObject) json.get("fault")).getString("details").replace("_@_", "! ");
			return getMessage(msg, request, true);
		}
		
		imgURL.append("assets/yc-images/unsupported-gc.png");
		return getMessage("Unsupported GC log format.", request, false);
	}

	/**
	 * Same three cases as getGCErrorMessage, for the thread-dump JSON, except that the
	 * insufficient-memory message also carries the help link.
	 */
	public static String getTDErrorMessage(StringBuilder imgURL, HttpServletRequest request, StoreMan storeMan, String hyperlink) {
		
		String dirPath = storeMan.computeStorageDir(request, Workflow.RCA).toString();		
		if (!storeMan.doesFileExist(dirPath + YCrashDataType.THREAD_DUMP.fileName())) {
			
			s_logger.info("TD json doesn't exist!");
			imgURL.append("assets/yc-images/td-not-available.png");
			return getMessage("Thread dump", hyperlink, request, true);
		}
		
		String response = storeMan.read(dirPath + YCrashDataType.THREAD_DUMP.fileName()).get(0);
		if (response.contains("Insufficient Memory_@_")) {
			
			JSONObject json = new JSONObject(response);
			String msg = ((JSONObject) json.get("fault")).getString("details").replace("_@_", "! ");
			return getMessage(msg, hyperlink, request, true);
		}
		
		imgURL.append("assets/yc-images/unsupported-td.png");
		return getMessage("Unsupported Thread dump format.", hyperlink, request, false);
	}
	
	/**
	 * Resolves heap failures in priority order: the analysis error records under hd, then a
	 * missing heap JSON, then the insufficient-memory marker, then missing hd metadata, and
	 * finally an unsupported-format fallback. Only the three error-record branches fill the
	 * wrapper; on every other path its error code stays at its default of zero.
	 */
	public static String getHDErrorMessage(StringBuilder imgURL, HttpServletRequest request, StoreMan storeMan, String hyperlink, HeapHeroErrorWrapper wrapper) {
		
		String dirPath = storeMan.computeStorageDir(request, Workflow.RCA).toString();
		
		StringBuilder rootStoragePath = new StringBuilder();
		rootStoragePath.append(dirPath)
		.append("hd")
		.append(storeMan.separator());
		
		HDGetReportDataServlet hdReportServlet = new HDGetReportDataServlet();
		JSONObject hdFileDetails = hdReportServlet.getHDMetaDataFromStorage(rootStoragePath.toString(), request);
		// Report-type flags read from the hd metadata decide which of the two error records is
		// shown.
		boolean isOnlyTroubleshootingReport = HDGetReportDataServlet.hasOnlyTrubleshootingReport(hdFileDetails);
		boolean isOnlyPerformanceReport = HDGetReportDataServlet.hasOnlyPerformanceReport(hdFileDetails);
		ErrorData eatError = HDGetReportDataServlet.getEATErrorData(rootStoragePath.toString(), request);
		ErrorData superPowerError = HDGetReportDataServlet.getSuperPowerErrorData(rootStoragePath.toString(), request);
		
		// Each of the three branches needs both error records present: troubleshooting-only uses
		// the EAT error, performance-only the superpower error, and both flags set use the EAT
		// error again.
		if (isOnlyTroubleshootingReport && !isOnlyPerformanceReport && eatError != null && superPowerError != null) {
			boolean isCompressedFile = hdReportServlet.isCompressedFile(hdFileDetails);
			String fileName = hdReportServlet.getDisplayHDFileName(hdFileDetails);
			wrapper.setCompressedFile(isCompressedFile);
			wrapper.setFileName(fileName);
			wrapper.setErrorCode(eatError.getCode());
			imgURL.append("assets/yc-images/unsupported-td.png");
			// With errorData supplied, getMessage returns that error's title unless the license or
			// in-progress parameters override it.
			return getMessage("Sorry! Failed to parse heap dump.", hyperlink, request, false, eatError);
		}
		
		if (isOnlyPerformanceReport && !isOnlyTroubleshootingReport && eatError != null && superPowerError != null) {
			boolean isCompressedFile = hdReportServlet.isCompressedFile(hdFileDetails);
			String fileName = hdReportServlet.getDisplayHDFileName(hdFileDetails);
			wrapper.setCompressedFile(isCompressedFile);
			wrapper.setFileName(fileName);
			wrapper.setErrorCode(superPowerError.getCode());
			imgURL.append("assets/yc-images/unsupported-td.png");
			return getMessage("Sorry! Failed to parse heap dump.", hyperlink, request, false, superPowerError);
		}
		
		if (isOnlyTroubleshootingReport && isOnlyPerformanceReport && eatError != null && superPowerError != null) {
			boolean isCompressedFile = hdReportServlet.isCompressedFile(hdFileDetails);
			String fileName = hdReportServlet.getDisplayHDFileName(hdFileDetails);
			wrapper.setCompressedFile(isCompressedFile);
			wrapper.setFileName(fileName);
			wrapper.setErrorCode(eatError.getCode());
			imgURL.append("assets/yc-images/unsupported-td.png");
			return getMessage("Sorry! Failed to parse heap dump.", hyperlink, request, false, eatError);
		}
		
		// Reached only when the error-record branches did not apply, for example when one of the
		// two records is null.
		if (!storeMan.doesFileExist(dirPath + YCrashDataType.HEAP_DUMP.fileName())) {
			
			s_logger.info("HD json doesn't exist!");
			imgURL.append("assets/yc-images/heap-dump-not-avaliable.svg");
			return getMessage("Heap dump", hyperlink, request, true);
		}
		
		String response = storeMan.read(dirPath + YCrashDataType.HEAP_DUMP.fileName()).get(0);
		if (StringUtil.isValid(response) && response.contains("Insufficient Memory_@_")) {
			
			JSONObject json = new JSONObject(response);
			String msg = ((JSONObject) json.get("fault")).getString("details").replace("_@_", "! ");
			return getMessage(msg, hyperlink, request, true);
		}
		
		//If required, add EAT and superpower error with specific error messages.
		if (hdFileDetails == null) {
			
			s_logger.info("HD doesn't exist!");
			imgURL.append("assets/yc-images/heap-dump-not-avaliable.svg");
			return getMessage("Heap dump", hyperlink, request, true, eatError);
		}
		
		imgURL.append("assets/yc-images/unsupported-td.png");
		return getMessage("Unsupported heap dump format.", hyperlink, request, false);
	}
	
	/**
	 * Builds the values for the no-data page under the keys heading, message, details, imageURL
	 * and recommendations. Any type other than GC and THREAD_DUMP is treated as heap. All puts
	 * happen at the end, so an exception leaves the map empty and the getters below then return
	 * empty strings.
	 */
	public static Map<String, String> getNoDataPageMessage(YCrashDataType dumpType, HttpServletRequest request, HttpSession session) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			String heading = null, message = null, hyperlink = null, recommendations = null;
			StringBuilder imgURL = new StringBuilder();
			StoreMan storeMan = StoreMan.getInstance(request);
			
			if(YCrashDataType.GC == dumpType) {
				
				heading = "GC Analysis Report";
				hyperlink = "<a href=\"https://docs.vendor.example/faq/gc-report-not-generated.html\" "
						+ "class=\"help-text hyperlink underline thread-heap-no-report\" target=\"_blank\">Learn more</a>";				
				message = getGCErrorMessage(imgURL, request, storeMan, hyperlink);				
				
			} else if(YCrashDataType.THREAD_DUMP == dumpType) {
				
				heading = "Thread Dump Analysis Report";
				hyperlink = "<a href=\"https://docs.vendor.example/faq/thread-dump-not-generated.html\" "
						+ "class=\"help-text hyperlink underline thread-heap-no-report\" target=\"_blank\">Learn more</a>";
				message = getTDErrorMessage(imgURL, request, storeMan, hyperlink);
				
			} else {
				
				heading = "Heap Dump Analysis Report";
				hyperlink = "<a href=\"https://docs.vendor.example/faq/heap-dump-not-generated.html\" "
						+ "class=\"help-text hyperlink underline thread-heap-no-report\" target=\"_blank\">Learn more</a>";
				// The wrapper carries file name, compression and error code out of
				// getHDErrorMessage, whose return value is only the message.
				HeapHeroErrorWrapper wrapper = new HeapHeroErrorWrapper(false);
				message = getHDErrorMessage(imgURL, request, storeMan, hyperlink, wrapper);
				ErrorHandler errorHandler = ErrorHandler.getErrorByCode(wrapper.getErrorCode());
				// Recommendations are built only for a known, non-generic heap error code; the
				// compressed flag selects ZIP encoding for the advice.
				if (errorHandler != null && ErrorHandler.GENERIC_PARSING_ERROR != errorHandler) {
					HDMetaData metadata = new HDMetaData();
					metadata.setContentEncdoing(wrapper.isCompressedFile() ?  ContentEncoding.ZIP : null);
					metadata.setHDFileName(wrapper.getFileName());
					recommendations = ErrorRecommendation.buildRecommendations(metadata, errorHandler);
				}
			}
			// Fault details come from the session only when the request has a fault parameter;
			// otherwise details stays null.
			boolean isFault = request.getParameter("fault") != null;
			String details = isFault ? (String) session.getAttribute("faultDetails") : null;
			
			map.put("heading", heading);
			map.put("message", message);
			map.put("details", details);
			map.put("imageURL", imgURL.toString());
			map.put("recommendations", recommendations);
			
		} catch (Exception e) {
			s_logger.error("Failed to get message for no data page - " + ExceptionUtil.getDetails(e));
		}
		return map;
	}
	
	/**
	 * False for a null map or a missing or invalid recommendations value.
	 */
	public static boolean hasRecommendation(Map<String, String> messages) {
		if (messages == null) {
			return Boolean.FALSE;
		}
		String recommendations = messages.get("recommendations");
		if (!StringUtil.isValid(recommendations)) {
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}

	/**
	 * Title is the message entry; a null map or invalid value gives an empty string.
	 */
	public static String getTitle(Map<String, String> messages) {
		if (messages == null) {
			return "";
		}
		String title = messages.get("message");
		if (!StringUtil.isValid(title)) {
			return "";
		}
		return title;
	}

	/**
	 * Null and validity checks are left to hasRecommendation.
	 */
	public static String getRecommendations(Map<String, String> messages) {
		if (!hasRecommendation(messages)) {
			return "";
		}
		return messages.get("recommendations");
	}

	/**
	 * Image path as stored by getNoDataPageMessage; a null map or invalid value gives an empty
	 * string.
	 */
	public static String getImgUrl(Map<String, String> messages) {
		if (messages == null) {
			return "";
		}
		String url = messages.get("imageURL");
		if (!StringUtil.isValid(url)) {
			return "";
		}
		return url;
	}

	/**
	 * Standalone entry for the heap report page. It builds a fresh result with an empty report and
	 * fills hdSub only when the hdsub file exists; the check lives here because the four-argument
	 * overload reads the file without checking.
	 */
	public static YCrashResult doHDSubAnalysis(HttpServletRequest request) {
		YCrashResult result = new YCrashResult();
		StoreMan storeMan = StoreMan.getInstance(request);
		try {
			String dirPath = storeMan.computeStorageDir(request, Workflow.RCA).toString();

			ProblemPrinter rcaReport = new ProblemPrinter(Boolean.TRUE);
			result.setRcaReport(rcaReport);

			if (!storeMan.doesFileExist(dirPath + YCrashDataType.HDSUB.fileName())) {
				s_logger.info("HDSub.txt doesn't exist!");
				return result;
			}

			doHDSubAnalysis(result, rcaReport, dirPath, request);			
		}
		catch (Exception e) {
			s_logger.error("Failed to read hdsub.txt data, because: " + ExceptionUtil.getDetails(e));
		}
		return result;
	}

	/**
	 * For Heap Dump Report
	 * 
	 * @param result
	 * @param rcaReport
	 * @param dirPath
	 * @param request
	 */
	public static void doHDSubAnalysis(YCrashResult result, ProblemPrinter rcaReport, String dirPath, HttpServletRequest request) {
		// Parses all lines of the hdsub file; any read or parse failure is logged and leaves hdSub
		// unset.
		try {
			StoreMan storeMan = StoreMan.getInstance(request);
			List<String> content = storeMan.read(dirPath + YCrashDataType.HDSUB.fileName());
			HDSub hdSub = HDSubParser.parse(content);
			result.setHdSub(hdSub);
		}
		catch (Exception e) {
			s_logger.error("Failed to do hdsub analysis, because: " + ExceptionUtil.getDetails(e));
		}
	}

	/**
	 * Adds each heap problem that the discard rules allow, each linked to the heap-dump report
	 * URL; a null problem list adds nothing.
	 */
	public static void addHDProblemsToRCAReport(ProblemPrinter rcaReport, HeapHeroJSONResponse hdResponse, HttpServletRequest request, DiscardSettings discardRules, String appName) {
		try {
			s_logger.info("Adding HD problems to the report!");
			String url = ReportURL.heapDump.get(request);
			List<Problem> problems = hdResponse.getProblems();
			if (problems == null) {
				s_logger.info("No HD problems reported!");
				return;
			}
			s_logger.info(problems.size() + " reported!");
			for (Problem problem : problems) {
				if (DiscardEngine.canDisplayError(problem.getDescription(), discardRules, appName)) {
					RCAReportItemFactoryYC.buildHDItem(rcaReport, problem, url);
				}
			}
		}
		catch (Exception e) {
			s_logger.error("Failed to add HD Problems to RCA Report: " + ExceptionUtil.getDetails(e));
		}
	}
	
	/**
	 * Same discard filter applied to the EAT problem model, using its leak problems; a null
	 * heapProblems is caught and logged, adding nothing.
	 */
	public static void addNewHDProblemsToRCAReport(ProblemPrinter rcaReport, HeapProblem heapProblems, HttpServletRequest request, DiscardSettings discardRules, String appName) {
		try {
			s_logger.info("Adding HD problems to the report!");
			String url = ReportURL.heapDump.get(request);
			List<com.eat.model.heapproblem.Problem> problems = heapProblems.getLeakProblems();
			if (problems == null) {
				s_logger.info("No HD problems reported!");
				return;
			}
			s_logger.info(problems.size() + " reported!");
			for (com.eat.model.heapproblem.Problem problem : problems) {
				if (DiscardEngine.canDisplayError(problem.getDescription(), discardRules, appName)) {
					RCAReportItemFactoryYC.buildNewHDItem(rcaReport, problem, url);
				}
			}
		}
		catch (Exception e) {
			s_logger.error("Failed to add HD Problems to RCA Report: " + ExceptionUtil.getDetails(e));
		}
	}
	
	/**
	 * Length of PATH_EQUALS, which is 2; derived from the constant so the two cannot drift apart.
	 */
	public static final int PATH_EQUALS_LEN = PATH_EQUALS.length();

	/**
	 * True only when the stored GC JSON exists; any exception gives false.
	 */
	public static boolean doesGCFileExist(HttpServletRequest request) {
		try {
			StoreMan storeMan = StoreMan.getInstance(request);
			String dirPath = storeMan.computeStorageDir(request, Workflow.RCA).toString();

			if (storeMan.doesFileExist(dirPath + YCrashDataType.GC.fileName())) {
				return Boolean.TRUE;
			}
		}
		catch (Exception e) {
			s_logger.error("Failed to do doesGCFileExist: " + ExceptionUtil.getDetails(e));
		}
		return Boolean.FALSE;
	}
	
	/**
	 * Adds GC findings in three passes, fatals, then problems, then warnings, mapped to FATAL,
	 * DANGER and WARNING, so within the GC section items appear in that order. The parsed response
	 * is stored on the result only after all three passes, since each pass catches its own
	 * failures.
	 */
	public static void doGCAnalysis(YCrashResult result, ProblemPrinter rcaReport, String dirPath, HttpServletRequest request, DiscardSettings discardRules) {
		try {
			StoreMan storeMan = StoreMan.getInstance(request);
			if (!storeMan.doesFileExist(dirPath + YCrashDataType.GC.fileName())) {
				return;
			}
			List<String> content = storeMan.read(dirPath + YCrashDataType.GC.fileName());
			GCEasyJSONResponse gcResponse = (new Gson()).fromJson(content.get(0), GCEasyJSONResponse.class);

			addToRCAReport(rcaReport, gcResponse.getFatals(), Severity.FATAL, request, discardRules, result.getMetaData() != null ? result.getMetaData().getAppName() : "");
			addToRCAReport(rcaReport, gcResponse.getProblem(), Severity.DANGER, request, discardRules, result.getMetaData() != null ? result.getMetaData().getAppName() : "");
			addToRCAReport(rcaReport, gcResponse.getWarnings(), Severity.WARNING, request, discardRules, result.getMetaData() != null ? result.getMetaData().getAppName() : "");

			result.setGcResult(gcResponse);
		}
		catch (Exception e) {
			s_logger.error("Failed to doGCAnalysis, because: " + ExceptionUtil.getDetails(e));
		}
	}

	/**
	 * Filters each GC statement through the discard rules before building an item linked to the GC
	 * report; null or empty lists add nothing.
	 */
	private static void addToRCAReport(ProblemPrinter rcaReport, List<String> problems, Severity severity, HttpServletRequest request, DiscardSettings discardRules, String appName) {
		try {
			if (problems == null || problems.size() == 0) {
				return;
			}
			String url = ReportURL.gc.get(request);
			for (Iterator<String> iterator = problems.iterator(); iterator.hasNext();) {
				String errorStatement = iterator.next();
				if (DiscardEngine.canDisplayError(errorStatement, discardRules, appName)) {
					RCAReportItemFactoryYC.buildGCItem(rcaReport, errorStatement, severity, url);
				}
			}
		}
		catch (Exception e) {
			s_logger.error("Failed to addToRCAReport, because: " + ExceptionUtil.getDetails(e));
		}
	}

	/**
	 * Adds every recommendation as a WARNING GC item, with no discard filtering.
	 */
	private static void addGCRecosToRCAReport(ProblemPrinter rcaReport, List<String> recommendations, HttpServletRequest request) {
		try {
			if (recommendations == null || recommendations.size() == 0) {
				return;
			}
			String url = ReportURL.gc.get(request);
			for (Iterator<String> iterator = recommendations.iterator(); iterator.hasNext();) {
				RCAReportItemFactoryYC.buildGCItem(rcaReport, iterator.next(), Severity.WARNING, url);
			}
		}
		catch (Exception e) {
			s_logger.error("Failed to addToRCAReport, because: " + ExceptionUtil.getDetails(e));
		}
	}
	
	/**
	 * Splits thread problems into ones added directly and ones collected for consolidation.
	 * Matching runs on the HTML-stripped description, and only problems whose raw HTML contains
	 * href are collected, since their URL and dump id are parsed later. Directly added texts are
	 * remembered in uniqueErrors so repeats across dumps are skipped, while collected ones are
	 * not, so every copy reaches the merge step.
	 */
	protected static void addThreadAnalysisToRCAReport(ProblemPrinter rcaReport, String ycParameters, FastThreadJSONResponse response, DiscardSettings discardRules, String appName, HttpServletRequest request) {
		try {
			Map<String, Boolean> uniqueErrors = new HashMap<>();

			// General errors
			List<Problem> blockedThreadsProblems = new ArrayList<Problem>();
			// Top-level problems are checked only for the blocked pattern; CPU and waiting
			// patterns are looked for in the per-dump lists below.
			if(response.getProblem() != null && response.getProblem().size() > 0) {
				for (Iterator<Problem> iterator = response.getProblem().iterator(); iterator.hasNext();) {
					Problem problem = iterator.next();
					// Jsoup text drops the tags, so two descriptions that differ only in link
					// markup dedupe as one.
					String descWithOutHTML = Jsoup.parse(problem.getDescription()).text();
					if (uniqueErrors.containsKey(descWithOutHTML)) {
						continue;
					}
					if(descWithOutHTML.contains(" threads are BLOCKED on ".trim()) && problem.getDescription().contains("href")){
						blockedThreadsProblems.add(problem);
					} else {
						uniqueErrors.put(descWithOutHTML, Boolean.TRUE);
						addToRCAReportFTProblem(rcaReport, ycParameters, problem, discardRules, appName);
					}
				}
			}

			List<ThreadDumpReport> threadDumpReports = response.getThreadDumpReport();
			// Without per-dump reports only the blocked problems gathered from the top-level list
			// are consolidated and added before returning.
			if (threadDumpReports == null) {
				// Top-level blocked problems are still consolidated even though no per-dump data
				// exists.
				consolidateBlockedThreadsProblems(rcaReport, ycParameters, blockedThreadsProblems, discardRules, appName);
				return;
			}

			// Thread errors			
			List<Problem> cpuThreadsProblems = new ArrayList<Problem>();
			List<Problem> waitingThreadsProblems = new ArrayList<Problem>();

			for (ThreadDumpReport threadDumpReport : threadDumpReports) {
				List<Problem> problems = threadDumpReport.getProblem();
				if (problems == null) {
					continue;
				}
				for (Problem problem : problems) {
					String descWithOutHTML = Jsoup.parse(problem.getDescription()).text();
					if (uniqueErrors.containsKey(descWithOutHTML)) {
						continue;
					}

					boolean hrefContains = problem.getDescription().contains("href");
					if (descWithOutHTML.contains("thread is consuming high CPU ".trim()) && hrefContains) {
						cpuThreadsProblems.add(problem);
					} else if(descWithOutHTML.contains(" threads are BLOCKED on ".trim()) && hrefContains){
						blockedThreadsProblems.add(problem);
					} else if(descWithOutHTML.contains(" and they all have same stack trace. If multiple threads exhibit same stack trace, you might want to examine ".trim()) && hrefContains){
						waitingThreadsProblems.add(problem);
					} else {
						uniqueErrors.put(descWithOutHTML, Boolean.TRUE);
						addToRCAReportFTProblem(rcaReport, ycParameters, problem, discardRules, appName);
					}
				}
			}
			// Consolidated items are added after all direct items, in the order CPU, blocked,
			// waiting.
			consolidateCPUThreadsProblems(rcaReport, ycParameters, cpuThreadsProblems, discardRules, appName, request);
			consolidateBlockedThreadsProblems(rcaReport, ycParameters, blockedThreadsProblems, discardRules, appName);
			consolidateWaitingThreadsProblems(rcaReport, ycParameters, waitingThreadsProblems, discardRules, appName);
		}
		catch (Exception e) {
			s_logger.error("Failed to addToRCAReportThreadAnalysis, because: " + ExceptionUtil.getDetails(e));
		}
	}

	/**
	 * Merges waiting-thread problems that share the same method text, keeping first-seen order,
	 * then adds one sorted item per group through the discard filter.
	 */
	private static void consolidateWaitingThreadsProblems(ProblemPrinter rcaReport, String ycParameters, List<Problem> waitingThreadsProblems, DiscardSettings discardRules, String appName) {
		if(waitingThreadsProblems.size() == 0) return; 

		List<UniqueWatingThreads> uniqueWatingThreads = new ArrayList<>();
		for (Problem waitingThreads : waitingThreadsProblems) {
			UniqueWatingThreads extractWaitingThreadInfo = extractWaitingThreadInfo(waitingThreads);
			if(extractWaitingThreadInfo == null) continue;
			UniqueWatingThreads originalWaitingThreads = doesExistsWaitingThreads(uniqueWatingThreads, extractWaitingThreadInfo);

			if(originalWaitingThreads == null) {
				uniqueWatingThreads.add(extractWaitingThreadInfo);
			} else {
				originalWaitingThreads.merge(extractWaitingThreadInfo);
			}
		}

		List<Problem> createWaitingThreads = createWaitingThreads(uniqueWatingThreads);
		for (Problem problem : createWaitingThreads) {
			addToRCAReportFTProblem(rcaReport, ycParameters, problem, discardRules, appName);
		}
	}

	/**
	 * Linear search by name; returns the first group whose name matches, or null.
	 */
	private static UniqueWatingThreads doesExistsWaitingThreads(List<UniqueWatingThreads> uniqueWatingThreads, UniqueWatingThreads extractWaitingThreadInfo) {
		for(UniqueWatingThreads originalWaitingThreads : uniqueWatingThreads) {
			if(originalWaitingThreads.getThreadName().equals(extractWaitingThreadInfo.getThreadName())) {
				return originalWaitingThreads;
			}
		}
		return null;
	}

	/**
	 * The text before the last same-stack-trace phrase holds a count and the method; e.g. 7 abc
	 * def gives count 7 and method abc def. There is no catch here, so a malformed description
	 * throws up to addThreadAnalysisToRCAReport, which logs it.
	 */
	private static UniqueWatingThreads extractWaitingThreadInfo(Problem waitingThreads) {
		String problemDescription = waitingThreads.getDescription();
		ProblemLevel level = waitingThreads.getLevel();
		
		String uniqueWaitingMethod = ParserUtil.ploughBeforeLastIndex(problemDescription, " and they all have same stack trace. If multiple threads exhibit same stack trace, you might want to examine ", PCDescriptionFactory.WAITING_EXHIBIT_SAME_TRACKTRACE_LEN);

		int firstSpaceIndex = uniqueWaitingMethod.indexOf(' ');
		int waitingThreadsCount = Integer.parseInt(uniqueWaitingMethod.split(" ")[0]);
		uniqueWaitingMethod = uniqueWaitingMethod.substring(firstSpaceIndex + 1).trim();

		// The URL is the first href value, and its dumpId query value up to the next ampersand
		// becomes the dump id.
		String url = ParserUtil.plough(problemDescription, HREF_QUOTE, HREF_QUOTE_LEN, QUOTE);
		String dumpIdString = ParserUtil.plough(url, DUMP_ID, DUMP_ID_LEN, AMPERSAND);
		int dumpId = Integer.valueOf(dumpIdString);
		return new UniqueWatingThreads(uniqueWaitingMethod, waitingThreadsCount, dumpId, url, level);
	}

	/**
	 * Merges blocked-thread problems by blocked-on name, keeping first-seen order, and adds one
	 * sorted item per group; problems whose parse returned null are skipped.
	 */
	private static void consolidateBlockedThreadsProblems(ProblemPrinter rcaReport, String ycParameters, List<Problem> blockedThreadsProblems, DiscardSettings discardRules, String appName) {
		if(blockedThreadsProblems.size() == 0) return; 

		List<UniqueBlockedThread> uniqueBlockedThread = new ArrayList<>();
		for (Problem blockedThreadProblem : blockedThreadsProblems) {
			UniqueBlockedThread blockedThread = extractBlockedThreadInfo(blockedThreadProblem);
			if(blockedThread == null) continue;
			UniqueBlockedThread originalBlockedThread = doesExistsBlockedThread(uniqueBlockedThread, blockedThread);

			if(originalBlockedThread == null) {
				uniqueBlockedThread.add(blockedThread);
			} else {
				originalBlockedThread.merge(blockedThread);
			}
		}

		List<Problem> uniqueBlocked = createBlockedThreadStatements(uniqueBlockedThread);
		for (Problem problem : uniqueBlocked) {
			addToRCAReportFTProblem(rcaReport, ycParameters, problem, discardRules, appName);
		}
	}

	/**
	 * Groups CPU problems by thread name, skipping those extractCPUThreadInfo could not parse.
	 * Each group's average CPU and the app's threshold then decide whether an item is emitted at
	 * all.
	 */
	private static void consolidateCPUThreadsProblems(ProblemPrinter rcaReport, String ycParameters, List<Problem> cpuThreadsProblems, DiscardSettings discardRules, String appName, HttpServletRequest request) {
		if(cpuThreadsProblems.size() == 0) return;

		List<UniqueCPUThread> uniqueCPUThreads = new ArrayList<>();
		for (Problem cpuThreadProblem : cpuThreadsProblems) {
			UniqueCPUThread newCPUThread = extractCPUThreadInfo(cpuThreadProblem);
			if(newCPUThread == null) continue;
			UniqueCPUThread originalCPUThread = doesExists(uniqueCPUThreads, newCPUThread);

			if(originalCPUThread == null) {
				uniqueCPUThreads.add(newCPUThread);
			} else {
				originalCPUThread.merge(newCPUThread);
			}
		}
		
		List<Problem> cpuProblems = createCPUProblemStatements(uniqueCPUThreads, request, appName);
		for (Problem problem : cpuProblems) {
			addToRCAReportFTProblem(rcaReport, ycParameters, problem, discardRules, appName);
		}
	}

	/**
	 * Builds one description per thread group: name, average CPU in brackets, links to every dump
	 * where it appeared, and the suffix text if any. The group is reported only when its average
	 * reaches the app's consistent-CPU threshold for this request.
	 */
	private static List<Problem> createCPUProblemStatements(List<UniqueCPUThread> uniqueCPUThreads, HttpServletRequest request, String appName) {
		List<Problem> problems = new ArrayList<>(uniqueCPUThreads.size());
		for (UniqueCPUThread uniqueCPUThread : uniqueCPUThreads) {
			ProblemLevel problemLevel = null;

			Float avgCpu = avgCpu(uniqueCPUThread);
			String desc = new StringBuilder()
					.append(uniqueCPUThread.getThreadName())
					.append("thread is consuming high CPU ")
					.append(" (").append(avgCpu).append("%)")
					.append(". Examine its stack trace in ").append(buildStackStraceHyperlink(uniqueCPUThread.getThreadDumpURLs(), uniqueCPUThread.getThreadDumpIds()))
					.append((uniqueCPUThread.getSuffixDescription() != null ?  ". " + uniqueCPUThread.getSuffixDescription() : ""))
					.toString();
			float threadCpu = Threshold.THREAD_CONSISTENT_CPU_PERCENTAGE.value(appName, request);
			showErrorWarning(problems, avgCpu, desc, problemLevel, threadCpu);
		}

		return problems;
	}

	/**
	 * Adds a problem only when avgCpu is at least threadCpu. Levels: 80 and above is SEVERE, 40 up
	 * to 80 is WARNING, and below 40 the level passed in is kept. With threshold 50, 85 gives
	 * SEVERE, 45 gives WARNING and 30 adds nothing.
	 */
	public static void showErrorWarning(List<Problem> problems, Float avgCpu, String desc, ProblemLevel problemLevel,
			float threadCpu) {
		if(avgCpu >= threadCpu){
			if(avgCpu >= 80.0f){
				problemLevel = ProblemLevel.SEVERE;
			} else if(avgCpu >= 40.0f && avgCpu <= 80.0f) { 
				problemLevel = ProblemLevel.WARNING;
			}
			problems.add(new Problem(problemLevel, desc, M3ActionReasons.CPU_UTILIZATION.getReason()));
		}
	}

	/**
	 * Mean of all recorded percentages, then formatted by DataFormatter; e.g. 90 and 70 give 80. A
	 * null list or any other exception yields 0.
	 */
	public static Float avgCpu(UniqueCPUThread uniqueCPUThread) {
		List<Float> allCpuPercentages = uniqueCPUThread.getAllCpuPercentages();
		Float avgCpu = 0f;
		Float cpuPercentage = 0f;
		try {
			for (Float cpuPercentages : allCpuPercentages) {
				cpuPercentage = cpuPercentage + cpuPercentages;
			}
			avgCpu = (cpuPercentage/allCpuPercentages.size());
			cpuPercentage = DataFormatter.decimalFormat(avgCpu);
		} catch (Exception e) {
			cpuPercentage = 0f;
		}

		return cpuPercentage;
	}

	/**
	 * Each description starts with the group's count so sortProblems can order by it.
	 */
	private static List<Problem> createWaitingThreads(List<UniqueWatingThreads> uniqueWaitingThreads) {
		List<Problem> problems = new ArrayList<>(uniqueWaitingThreads.size());
		for (UniqueWatingThreads uniqueWaitingThread : uniqueWaitingThreads) {

			String desc = (new StringBuilder()
					.append(uniqueWaitingThread.getHighBlockedNumber() + " ").append(uniqueWaitingThread.getThreadName())
					.append(" and they all have same stack trace. If multiple threads exhibit same stack trace, you might want to examine ")
					.append("their stacktrace in &nbsp;")
					.append(buildStackStraceHyperlink(uniqueWaitingThread.getThreadDumpURLs(), uniqueWaitingThread.getThreadDumpIds())))
					.toString();

			// Level comes from the first problem merged into the group.
			problems.add(new Problem(uniqueWaitingThread.getProblemLevels().get(0), desc, M3ActionReasons.WAITING_THREADS.getReason()));
		}

		// Sorting after building puts the largest groups first.
		sortProblems(problems);

		return problems;
	}

	/**
	 * Orders descending by the leading integer of each description; text not starting with a
	 * number compares as 0. Collections.sort is stable, so equal counts keep their first-seen
	 * order.
	 */
	private static void sortProblems(List<Problem> problems) {
		Collections.sort(problems, new Comparator<Problem>() {
			@Override
			public int compare(Problem p1, Problem p2) {
				int int1 = extractInt(p1.getDescription());
				int int2 = extractInt(p2.getDescription());
				return Integer.compare(int2, int1);
			}
		});
	}

	/**
	 * Description begins with the count joined directly to the blocked phrase, so extractInt reads
	 * it. Only the first dump's URL and id are linked, even when a group spans several dumps.
	 */
	private static List<Problem> createBlockedThreadStatements(List<UniqueBlockedThread> uniqueBlockedThreads) {

		List<Problem> problems = new ArrayList<>(uniqueBlockedThreads.size());
		for (UniqueBlockedThread uniqueBlockThread : uniqueBlockedThreads) {

			String desc = (new StringBuilder()
					.append(uniqueBlockThread.getHighBlockedNumber())
					.append(" threads are BLOCKED on ").append(uniqueBlockThread.getThreadName())
					.append(", your application may become unresponsive.")
					.append(" Examine their StackTrace in ")
					.append("<a href="+uniqueBlockThread.getThreadDumpURLs().get(0)+
							" class='hyperlink underline' target='_blank'><u>thread dump"+uniqueBlockThread.getThreadDumpIds().get(0)
					+"</u></a>"))
					.toString();

			problems.add(new Problem(uniqueBlockThread.getProblemLevels().get(0), desc, M3ActionReasons.BLOCKED_THREADS.getReason()));
		}

		sortProblems(problems);

		return problems;
	}

	/**
	 * Parses the first space-separated token; e.g. 12 threads gives 12, while a non-numeric token
	 * logs and gives 0.
	 */
	public static int extractInt(String str) {
		try {
			return Integer.parseInt(str.split(" ")[0]);
		} catch (NumberFormatException e) {
			s_logger.error("Failed to extractInt, because: " + ExceptionUtil.getDetails(e));
			return 0;
		}
	}
	
	/**
	 * Emits one anchor per URL, pairing each by position with the id list, which must be at least
	 * as long. The comma sits inside the underline of every link but the last; e.g. URLs u1 and u2
	 * with ids 1 and 3 give thread dump 1, linked to u1, then thread dump 3 linked to u2.
	 */
	public static String  buildStackStraceHyperlink(List<String> threadDumpURLs, List<Integer> threadDumpIDs) {
		int count = 0;
		StringBuilder hyperlink = new StringBuilder();
		int size = threadDumpURLs.size() - 1;
		for (String threadDumpURL : threadDumpURLs) {
			String comma = (count == size) ? "" : ", ";
			hyperlink.append(HYPERLINK.replace(HREF,threadDumpURL))
			.append(threadDumpIDs.get(count)).append(comma)
			.append(ANCHOR_CLOSING);
			count++;
		}
		return hyperlink.toString();
	}

	/**
	 * Linear search by thread name; returns the first matching CPU group or null.
	 */
	private static UniqueCPUThread doesExists(List<UniqueCPUThread> uniqueCPUThreads, UniqueCPUThread newCPUThread) {
		for(UniqueCPUThread originalCPUThread : uniqueCPUThreads){
			if(originalCPUThread.getThreadName().equals(newCPUThread.getThreadName())){
				return originalCPUThread;
			}
		}
		return null;
	}
	
	/**
	 * Linear search by blocked-on name; returns the first matching group or null.
	 */
	private static UniqueBlockedThread doesExistsBlockedThread(List<UniqueBlockedThread> uniqueBlockedThreads, UniqueBlockedThread blockedThread) {
		for(UniqueBlockedThread originalBlockedThread : uniqueBlockedThreads){
			if(originalBlockedThread.getThreadName().equals(blockedThread.getThreadName())){
				return originalBlockedThread;
			}
		}
		return null;
	}

	/**
	 * Marker length for slicing CPU descriptions: 29 characters, trailing space included.
	 */
	public static final int THREAD_CONSUMING_HIGH_CPU_LEN = "thread is consuming high CPU ".length();
	/**
	 * Marker length for blocked descriptions: 24 characters, both surrounding spaces included.
	 */
	public static final int BLOCKED_RSI_API_lEN = " threads are BLOCKED on ".length();
	public static final String START_BRACKET = " (";
	public static final int START_BRACKET_LEN = START_BRACKET.length();
	public static final String PERCENTAGE_END_BRACKET = "%)";
	public static final String HREF_QUOTE = "href=\"";
	/**
	 * HREF_QUOTE minus its last two characters, which is href.
	 */
	public static final String HREF_CPU_BLOCKTHREAD = HREF_QUOTE.substring(0, HREF_QUOTE.length()-2);
	public static final int HREF_QUOTE_LEN = HREF_QUOTE.length();
	public static final String QUOTE = "\"";
	public static final String DUMP_ID = "dumpId=";
	public static final int DUMP_ID_LEN = DUMP_ID.length();
	public static final String AMPERSAND = "&";
	/**
	 * Text after the first closing anchor and space becomes the CPU suffix description.
	 */
	public static final String ANCHOR_CLOSING_TAG = "</a> "; 
	public static final int    ANCHOR_CLOSING_TAG_LEN = ANCHOR_CLOSING_TAG.length();

	/**
	 * Parses one CPU description: the thread name is the text before the last CPU phrase, the
	 * percentage sits between the opening bracket and %), the URL and dumpId come from the first
	 * href, and the suffix follows the closing anchor. Any failure is logged and yields null so
	 * the caller skips the problem.
	 */
	private static UniqueCPUThread extractCPUThreadInfo(Problem cpuThreadProblem) {
		try {
			String problemDescription = cpuThreadProblem.getDescription();			
			String threadName = ParserUtil.ploughBeforeLastIndex(problemDescription, "thread is consuming high CPU ", THREAD_CONSUMING_HIGH_CPU_LEN);
			String percentageString = ParserUtil.plough(problemDescription, START_BRACKET, START_BRACKET_LEN, PERCENTAGE_END_BRACKET);
			float percentage = Float.valueOf(percentageString);

			String url = ParserUtil.plough(problemDescription, HREF_QUOTE, HREF_QUOTE_LEN, QUOTE);
			String dumpIdString = ParserUtil.plough(url, DUMP_ID, DUMP_ID_LEN, AMPERSAND);
			int dumpId = Integer.valueOf(dumpIdString);
			String suffixDescription = ParserUtil.plough(problemDescription, ANCHOR_CLOSING_TAG, ANCHOR_CLOSING_TAG_LEN);

			return new UniqueCPUThread(threadName, dumpId, url, suffixDescription, percentage);
		} catch (Exception e) {
			s_logger.error("Failed to extractCPUThreadInfo, because: " + ExceptionUtil.getDetails(e));
		}
		return null;
	}
	
	/**
	 * Reads the count from the text before the last blocked phrase, so the description must begin
	 * with that number. The blocked-on name runs from just after the phrase to the end of
	 * prolonged period; any failure is logged and yields null.
	 */
	private static UniqueBlockedThread extractBlockedThreadInfo(Problem blockedThreadProblem) {
		try {
			String problemDescription = blockedThreadProblem.getDescription();
			ProblemLevel level = blockedThreadProblem.getLevel();
			
			String blockedStringNumber = ParserUtil.ploughBeforeLastIndex(problemDescription, " threads are BLOCKED on ", BLOCKED_RSI_API_lEN);
			int blockedCount = Integer.parseInt(blockedStringNumber);
			
			// lastIndexOf plus 16, the length of prolonged period, so the name includes those
			// closing words.
			int methodEnd = findLastIndexOfSubstring(problemDescription, PROLONGED) + PROLONGED.length();
			String threadName = ploughBeforeLastIndexBlockedThreads(problemDescription, " threads are BLOCKED on ", methodEnd, blockedCount).trim();
			String url = ParserUtil.plough(problemDescription, HREF_QUOTE, HREF_QUOTE_LEN, QUOTE);
			String dumpIdString = ParserUtil.plough(url, DUMP_ID, DUMP_ID_LEN, AMPERSAND);
			int dumpId = Integer.valueOf(dumpIdString);

			return new UniqueBlockedThread(threadName, blockedCount, dumpId, url, level);
		} catch (Exception e) {
			s_logger.error("Failed to extractCPUThreadInfo, because: " + ExceptionUtil.getDetails(e));
		}
		return null;
	}


	/**
	 * Common sink for thread items: discard filter on the raw description, then an item at the
	 * problem's own level.
	 */
	private static void addToRCAReportFTProblem(ProblemPrinter rcaReport, String ycParameters, Problem problem, DiscardSettings discardRules, String appName) {
		try {
			if (DiscardEngine.canDisplayError(problem.getDescription(), discardRules, appName)) {
				RCAReportItemFactoryYC.buildThreadItem(rcaReport, problem.getLevel(), ycParameters, problem.getDescription());
			}
		}
		catch (Exception e) {
			s_logger.error("Failed to addToRCAReportFTProblems, because: " + ExceptionUtil.getDetails(e));
		}
	}	

	/**
	 * Returns null, not an empty result, when the storage directory cannot be computed.
	 */
	public static YCrashResult doAccessLogAnalysis(HttpServletRequest request) {
		try {
			StoreMan storeMan = StoreMan.getInstance(request);
			YCrashResult result = new YCrashResult();
			
			String dirPath = storeMan.computeStorageDir(request, Workflow.RCA).toString();
			doAccessLogAnalysis(storeMan, result, dirPath);
			return result;
		}
		catch (Exception e) {
			s_logger.error("Failed to do doVMStatAnalysis: " + ExceptionUtil.getDetails(e));
		}
		return null;
	}

	/**
	 * Nothing is set when the file is missing or parses to null; analyzer failures are logged.
	 */
	public static void doAccessLogAnalysis(StoreMan storeMan, YCrashResult result, String dirPath) {
		try {
			if (!storeMan.doesFileExist(dirPath + YCrashDataType.ACCESS_LOG.fileName())) {
				return;
			}

			List<String> content = storeMan.read(dirPath + YCrashDataType.ACCESS_LOG.fileName());
			AccessLog accessLogData = AccessLogParser.parse(content);
			if (accessLogData != null) {
				AccessLogAnalysisResult accessLogAnalysisResult = AccessLogAnalyzer.analyze(accessLogData); 
				result.setAccessLogAnalysisResult(accessLogAnalysisResult);
			}
		}
		catch (Exception e) {
			s_logger.error("Failed to do accesslog analysis, because: " + ExceptionUtil.getDetails(e));
		}
	}
	
	/**
	 * Looks first for logs/<fileName>.txt and falls back to the single app log file; e.g. fileName
	 * server gives logs/server.txt. computeStorageDir is called again for the fallback because the
	 * builder from the first call has already been extended.
	 */
	public static YCrashResult doAppLogAnalysis(HttpServletRequest request, String fileName, CyriZoView cyriZoView) {
		YCrashResult result = new YCrashResult();
		StoreMan storeMan = StoreMan.getInstance(request);
		String dirPath = storeMan.computeStorageDir(request, Workflow.RCA).append("logs").append(storeMan.separator()).append(fileName).append(".txt").toString();
		
		if(!storeMan.doesFileExist(dirPath)) {
			dirPath = storeMan.computeStorageDir(request, Workflow.RCA).append(YCrashDataType.APP_LOG.fileName()).toString();
		}
		
		ProblemPrinter rcaReport = new ProblemPrinter(Boolean.TRUE);
		result.setRcaReport(rcaReport);
		doAppLogAnalysis1(result, rcaReport, dirPath, request, cyriZoView);
		return result;
	}
	
	/**
	 * True when any file lies anywhere under logs or the single app log file exists.
	 */
	public static boolean isAppLogsExists(HttpServletRequest request) {
		StoreMan storeMan = StoreMan.getInstance(request);
		String oldDirPath = new StringBuilder(storeMan.computeStorageDir(request, Workflow.RCA).append(YCrashDataType.APP_LOG.fileName()).toString()).toString();
		String dirPath = new StringBuilder(storeMan.computeStorageDir(request, Workflow.RCA).append("logs").append(storeMan.separator()).toString()).toString();
		List<String> arrayList = new ArrayList<>();
		storeMan.getStorageHandler().listFilesRecursively(dirPath, arrayList);
		
		if (arrayList.isEmpty() && !storeMan.doesFileExist(oldDirPath)) {
			return Boolean.FALSE;
		}
		
		return Boolean.TRUE;
	}

	/**
	 * Reads the precomputed log summary JSON rather than the raw logs and adds one item per file,
	 * listing each count then error text, e.g. 3 X, 1 Y, with a trailing comma and space. Discard
	 * filtering uses the result's app name, or an empty one without metadata.
	 */
	public static void doAppLogAnalysis(YCrashResult result, ProblemPrinter rcaReport, String dirPath, HttpServletRequest request, DiscardSettings discardRules) {
		try {
			StoreMan storeMan = StoreMan.getInstance(request);
			String url = ReportURL.applog.get(request);
			
			List<String> lines = storeMan.read(dirPath + "ls-api-response.json");
			CyriZoAPIResponse response = (new Gson()).fromJson(lines.get(0), CyriZoAPIResponse.class);
			
			response.getFileErrors().stream().forEach(entry -> {
				StringBuilder builder = new StringBuilder();
				entry.getErrorCount().stream().forEach(e -> builder.append(e.getCount()).append(" ").append(e.getError()).append(", "));
				RCAReportItemFactoryYC.buildApplogItem(rcaReport, url, builder.toString(), entry.getFileName(), discardRules, result.getMetaData() != null ? result.getMetaData().getAppName() : "");				
			});
			
		} catch (Exception e) {
			s_logger.error("Failed to read applogs, because: " + ExceptionUtil.getDetails(e));
		}
	}

	/**
	 * Runs the log analyzer over every line of the given file with the chosen view; a missing file
	 * leaves the result without log data.
	 */
	public static void doAppLogAnalysis1(YCrashResult result, ProblemPrinter rcaReport, String dirPath, HttpServletRequest request, CyriZoView cyriZoView) {
		try {
			StoreMan storeMan = StoreMan.getInstance(request);
			if(storeMan.doesFileExist(dirPath)) {
				List<String> lines = storeMan.read(dirPath);				
				CyriZo cyriZo = CyriZoOrchestrator.analyze(lines, cyriZoView);
				result.setCyriZo(cyriZo);
			}
		} catch (Exception e) {
			s_logger.error("Failed to read applog.txt, because: " + ExceptionUtil.getDetails(e));
		}
	}

	/**
	 * Reads the notes tags: manual upload is matched as written, while web upload and api upload
	 * are matched after lower-casing. Missing notes or tags give false.
	 */
	public static boolean isManualUpload(HttpServletRequest request) {
		try {
			StoreMan storeMan = StoreMan.getInstance(request);
			String tags = storeMan.readNotes(storeMan.computeStorageDir(request, Workflow.RCA).toString()).getTags();
			if (StringUtil.isValid(tags)) {
				return tags.contains("manual upload") || tags.toLowerCase().contains("web upload") || tags.toLowerCase().contains("api upload");
			}
		}
		catch (Exception e) {
			s_logger.error("Failed to read ping data, because: " + ExceptionUtil.getDetails(e));
		}
		return Boolean.FALSE;
	}
	
	/**
	 * Checks for hd/hd-metadata.json under the storage directory; exceptions give false.
	 */
	public static boolean isHDMetaDataExists(HttpServletRequest request) {
		try {
			StoreMan storeMan = StoreMan.getInstance(request);
			StringBuilder dirPath = storeMan.computeStorageDir(request, Workflow.RCA);
			StringBuilder hdMetadataPath = new StringBuilder();
			hdMetadataPath.append(dirPath)
			.append("hd")
			.append(storeMan.separator())
			.append("hd-metadata.json");
			return storeMan.doesFileExist(hdMetadataPath.toString());
		} catch (Exception e) {
			s_logger.error("Failed to check whether hd-metadata.txt exists - " + ExceptionUtil.getDetails(e));
		}
		
		return Boolean.FALSE;
	}
	
	/**
	 * Joins all tracker lines and parses them as one JSON object; the presence of isWCReport,
	 * whatever its value, marks a new-style report. A missing or malformed tracker gives false.
	 */
	public static boolean isNewHDReport(HttpServletRequest request) {
		try {
			StoreMan storeMan = StoreMan.getInstance(request);
			String dirPath = storeMan.computeStorageDir(request, Workflow.RCA).toString();
			String hdProgressAnalysisPath = getHDAnalysisPath(dirPath, storeMan);
			List<String> content = storeMan.read(hdProgressAnalysisPath);
			StringBuilder fileContent = new StringBuilder();
			for(String data : content) {
				fileContent.append(data);
			}
			
			JSONObject object = new JSONObject(fileContent.toString());
			if (object.has("isWCReport")) {
				return Boolean.TRUE;
			}
		} catch (Exception e) {
			s_logger.error("Failed to check whether its new heap report - " + ExceptionUtil.getDetails(e));
		}
		
		return Boolean.FALSE;
	}
	
	/**
	 * Computes the storage directory and delegates; exceptions, including AnalysisException, pass
	 * through unchanged.
	 */
	public static boolean doesIndexFilesExists(HttpServletRequest request, boolean shouldThrowException) {
		try {
			StoreMan storeMan = StoreMan.getInstance(request);			
			StringBuilder dirPath = storeMan.computeStorageDir(request, Workflow.RCA);
			return doesIndexFilesExists(dirPath.toString(), storeMan, request, shouldThrowException);
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Without hd metadata the answer is false, because the expected index-file count is read from
	 * it. Exceptions are logged and rethrown, so AnalysisException from the checks below reaches
	 * the caller when shouldThrowException is set.
	 */
	public static boolean doesIndexFilesExists(String storageDir, StoreMan storeMan, HttpServletRequest request, boolean shouldThrowException) {
		
		try {
			s_logger.info("Checking index files in the storage...");
			StringBuilder rootStoragePath = new StringBuilder();
			rootStoragePath.append(storageDir)
			.append("hd")
			.append(storeMan.separator());
			
			s_logger.info("Checking hdMetaData file in storage...");
			//First check HDMetaData exists, if it doesn't return false here.
			HDGetReportDataServlet hdReportServlet = new HDGetReportDataServlet();
			JSONObject hdFileDetails = hdReportServlet.getHDMetaDataFromStorage(rootStoragePath.toString(), request);

			if (hdFileDetails == null) {
				s_logger.info("hdMetaData file not found in storage");
				return Boolean.FALSE;
			}

			int indexFileCount = hdReportServlet.getIndexFileCount(hdFileDetails);	
			s_logger.info("Index file count - " + indexFileCount);
			StringBuilder eatStoragePath = new StringBuilder();
			eatStoragePath.append(rootStoragePath)
			.append("eat")
			.append(storeMan.separator());
			// Dashboard and receiver instances check remote storage only; other instances try the
			// local disk first and fall back to remote when storage is remote.
			if (CloudUtil.isDashboardInstance() || CloudUtil.isReceiverInstance()) {
				return checkRemoteIndexFile(storeMan, eatStoragePath, storageDir, indexFileCount, shouldThrowException, request);
			}
			boolean isIndexFileExists = checkLocalIndexFile(storeMan, eatStoragePath, storageDir, indexFileCount, shouldThrowException, request);
			s_logger.info("Index file status in local - " + isIndexFileExists);
			if (!isIndexFileExists && storeMan.isRemoteStorage()) {
				s_logger.info("Checking index files in remote storage");
				isIndexFileExists = checkRemoteIndexFile(storeMan, eatStoragePath, storageDir, indexFileCount, shouldThrowException, request);
				s_logger.info("Index file status in remote storage - " + isIndexFileExists);
			}
			
			return isIndexFileExists;			
		} catch (Exception e) {
			s_logger.error("Failed to check whether all index files are stored or not - " + ExceptionUtil.getDetails(e));
			throw e;
		}
	}

	/**
	 * True only when the error file exists and has at least one line; read failures count as
	 * false.
	 */
	private static boolean doesEatErrorFileExists(StoreMan storeMan, StringBuilder eatStoragePath) {
		try {
			s_logger.info("Checking eat error in storage...");
			String errorPath = eatStoragePath.toString() + "hd-eat-error.txt";
			List<String> hdEATErrorFile = null;
			boolean isEatErrorFileExists = storeMan.doesFileExist(errorPath);
			s_logger.info("Is EAT error file exists? - " + isEatErrorFileExists);
			if (isEatErrorFileExists) {
				hdEATErrorFile = storeMan.read(errorPath);
			}
			return hdEATErrorFile != null && hdEATErrorFile.size() > 0 ? Boolean.TRUE : Boolean.FALSE;
		} catch (Exception e) {
			s_logger.error("Failed to check if hd-eat-error.txt file is present - " + ExceptionUtil.getDetails(e));
		}
		
		return Boolean.FALSE;
	}
	
	/**
	 * True only when the superpower error file exists and has at least one line; read failures
	 * count as false.
	 */
	public static boolean doesSuperPowerErrorFileExists(StoreMan storeMan, StringBuilder spStoragePath) {
		try {
			s_logger.info("Checking superpower error in storage...");
			String errorPath = spStoragePath.toString() + "hd-superpower-error.txt";
			List<String> hdSPErrorFile = null;
			boolean isSpErrorFileExists = storeMan.doesFileExist(errorPath);
			s_logger.info("Is superpower error file exists? - " + isSpErrorFileExists);
			if (isSpErrorFileExists) {
				hdSPErrorFile = storeMan.read(errorPath);
			}
			return hdSPErrorFile != null && hdSPErrorFile.size() > 0 ? Boolean.TRUE : Boolean.FALSE;
		} catch (Exception e) {
			s_logger.error("Failed to check if hd-superpower-error.txt file is present - " + ExceptionUtil.getDetails(e));
		}
		
		return Boolean.FALSE;
	}

	/**
	 * True when a superpower response can be built from the hd folder under storagePath; a null
	 * response or a failure gives false.
	 */
	private static boolean doesSuperPowerJSONExists(StringBuilder storagePath, StoreMan storeMan, HttpServletRequest request) {
		try {
			StringBuilder rootStoragePath = new StringBuilder();
			rootStoragePath.append(storagePath)
			.append("hd")
			.append(storeMan.separator());
			
			SuperPowerResponse superPowerResponse = getSuperPowerJSONResponse(rootStoragePath.toString(), request, storeMan);
			if (superPowerResponse != null) {
				s_logger.info("SuperPower JSON exists");
				return Boolean.TRUE;
			}
		} catch (Exception e) {
			s_logger.error("Failed to check if superpower response exists - " + ExceptionUtil.getDetails(e));
		}
		s_logger.info("SuperPower JSON doesn't exists");
		return Boolean.FALSE;
	}

	/**
	 * With remote storage, local copies live under the upload directory, so both the EAT path and
	 * the storage directory get that prefix. A non-empty EAT error file makes the result depend
	 * only on the superpower JSON. Otherwise the local eat folder must hold at least
	 * indexFileCount entries: with 4 expected, 5 present passes and 3 fail. Exceptions, including
	 * the AnalysisException below, are logged and rethrown.
	 */
	private static boolean checkLocalIndexFile(StoreMan storeMan, StringBuilder eatStoragePath,  String storageDir, int indexFileCount, boolean shouldThrowException, HttpServletRequest request) {
		try {
			s_logger.info("Checking index files locally");
			StringBuilder uploadDirBuilder = new StringBuilder();
			if (storeMan.isRemoteStorage()) {
				String uploadDir = FileUtil.getUploadDirAbsFilePath();
				uploadDirBuilder.append(uploadDir).append(storeMan.separator());
			}
			StringBuilder storagePathBuilder = new StringBuilder(uploadDirBuilder);
			storagePathBuilder.append(eatStoragePath);
			s_logger.info("Checking EAT error file in storage");
			if (doesEatErrorFileExists(storeMan, storagePathBuilder)) {
				s_logger.info("EAT error file found");
				StringBuilder superPowerStoragePathBuilder = new StringBuilder(uploadDirBuilder);
				superPowerStoragePathBuilder.append(storageDir);
				s_logger.info("Checking SuperPower JSON in storage");
				boolean doesSuperPowerJSONExists = doesSuperPowerJSONExists(superPowerStoragePathBuilder, storeMan, request);
				if (!doesSuperPowerJSONExists) {
					if (shouldThrowException) {
						s_logger.info("SuperPower JSON not found and throwing exception");
						throw new AnalysisException("Sorry! Failed to analyze heap dump.");
					}
					s_logger.info("SuperPower JSON not found");
					return Boolean.FALSE;
				}
				s_logger.info("SuperPower JSON found");
				return doesSuperPowerJSONExists;
			}
			s_logger.info("Checking index files in local dir - " + storagePathBuilder);
			// listFiles returns null for a missing folder, which counts as not found.
			File[] indexFiles = new File(storagePathBuilder.toString()).listFiles();
			if (indexFiles == null || indexFiles.length < indexFileCount) {
				s_logger.info("Index files not found in local dir");
			} else {
				s_logger.info("Index files found in local dir");
				return Boolean.TRUE;
			}			
		} catch (Exception e) {
			s_logger.error("Failed to check if index files are present on local disk - " + ExceptionUtil.getDetails(e));
			throw e;
		}
		
		return Boolean.FALSE;
	}

	/**
	 * Applies the same error-file rule as the local check, using the storage paths as they stand.
	 * Otherwise index.zip must exist and hold exactly indexFileCount entries: with 4 expected, 5
	 * entries fail, unlike the local at-least rule. Every exception, including this method's own
	 * AnalysisException, is rethrown as a new AnalysisException with the same message after the
	 * streams are closed.
	 */
	private static boolean checkRemoteIndexFile(StoreMan storeMan, StringBuilder eatStoragePath, String storageDir, int indexFileCount, boolean shouldThrowException, HttpServletRequest request) {
		InputStream iStream = null;
		ZipInputStream zis = null;

		try {
			s_logger.info("Checking index files in remote storage...");

			if (doesEatErrorFileExists(storeMan, eatStoragePath)) {
				s_logger.info("EAT error file found in storage");
				StringBuilder superPowerStoragePathBuilder = new StringBuilder(storageDir);
				s_logger.info("Checking SuperPower JSON in storage");
				boolean doesSuperPowerJSONExists = doesSuperPowerJSONExists(superPowerStoragePathBuilder, storeMan, request);
				if (!doesSuperPowerJSONExists) {
					if (shouldThrowException) {
						s_logger.info("SuperPower JSON not found in storage");
						throw new AnalysisException("Sorry! Failed to analyze heap dump.");						
					}
					return Boolean.FALSE;
				}
				s_logger.info("SuperPower JSON found in storage");
				return doesSuperPowerJSONExists;
			}

			s_logger.info("Checking index files in remote storage...");
			String indexFilePath = eatStoragePath.toString() + "index.zip";
			boolean isIndexFileExists = storeMan.doesFileExist(indexFilePath);
			s_logger.info("Is index.zip file exists? - " + isIndexFileExists);
			if (isIndexFileExists) {
				iStream = storeMan.getStream(indexFilePath);
			}
			// Missing zip or stream: false, or AnalysisException when shouldThrowException is set.
			if (iStream == null) {
				s_logger.info("Index files not found in remote storage");
				if (!shouldThrowException) {
					return Boolean.FALSE;
				}
				throw new AnalysisException("Sorry! Failed to analyze heap dump.");
			}

			zis = new ZipInputStream(new BufferedInputStream(iStream));
			int count = 0;
			s_logger.info("Index files found in remote storage");
			for (ZipEntry ze; (ze = zis.getNextEntry()) != null;) {
				count++;
				// Each top-level entry counts once; entries are not opened
				zis.closeEntry();
			}

			// Both streams are closed before the count check, so either outcome releases them.
			zis.close();
			iStream.close();

			if (count == indexFileCount) {
				s_logger.info("Index files count matched");
				return Boolean.TRUE;
			}
			s_logger.info("Index files count didn't match");

		} catch (Exception e) {
			s_logger.error("Failed to check index.zip file in the remote storage - " + ExceptionUtil.getDetails(e));
			IOUtils.closeQuietly(zis, iStream);
			throw new AnalysisException(e.getMessage());
		}
		return Boolean.FALSE;
	}

	/**
	 * Returns null when buildSuperPowerResponse returns null or throws, so doesSuperPowerJSONExists
	 * then counts the response as absent.
	 */
	private static SuperPowerResponse getSuperPowerJSONResponse(String rootStoragePath, HttpServletRequest request, StoreMan storeMan) {
		SuperPowerResponse superPowerResponse = null;
		try {
			s_logger.info("getSuperPowerJSONResponse invoked");
			HDGetReportDataServlet hdReportData = new HDGetReportDataServlet();
			superPowerResponse = hdReportData.buildSuperPowerResponse(rootStoragePath, request);
		} catch (Exception e) {
			s_logger.error("Failed to get superpower response from storage - " + ExceptionUtil.getDetails(e));
		}
		s_logger.info("SuperPower - " + superPowerResponse);
		return superPowerResponse;
	}

	/**
	 * Agent-captured incidents get the agent help text; failures fall back to the normal text.
	 */
	public static String buildDeviceTooltip(HttpServletRequest request) {
		try {
			return isAgentIncident(request) ? HelpTextReportRCA.DEVICE_AGENT.getHelpText(): HelpTextReportRCA.DEVICE_NORMAL.getHelpText();
			
		} catch (Exception e) {
			s_logger.error("Failed to get deviceTooltip " + ExceptionUtil.getDetails(e));
		}

		return HelpTextReportRCA.DEVICE_NORMAL.getHelpText();
	}
	
	/**
	 * Agent-captured incidents get the agent help text for the reporting tooltip; failures fall
	 * back to the normal text.
	 */
	public static String buildIncidentTooltip(HttpServletRequest request) {
		try {
			return isAgentIncident(request) ? HelpTextReportRCA.INCIDENT_REPORTED_AGENT.getHelpText() : HelpTextReportRCA.INCIDENT_REPORTED_NORMAL.getHelpText();
			
		} catch (Exception e) {
			s_logger.error("Failed to get incidentTooltip " + ExceptionUtil.getDetails(e));
		}

		return HelpTextReportRCA.INCIDENT_REPORTED_NORMAL.getHelpText();
	}
	
	public static boolean isHeapReport(YCrashDataType dumpType) {
		if(YCrashDataType.HEAP_DUMP == dumpType) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	/**
	 * Mutable holder filled by getHDErrorMessage; the constructor flag sets the initial compressed
	 * state, fileName starts null and errorCode starts at 0.
	 */
	private static class HeapHeroErrorWrapper {
		private boolean isCompressedFile;
		private String fileName;
		private int errorCode;

		public HeapHeroErrorWrapper(boolean isCompressedFile) {
			super();
			this.isCompressedFile = isCompressedFile;
		}

		public boolean isCompressedFile() {
			return isCompressedFile;
		}

		public void setCompressedFile(boolean isCompressedFile) {
			this.isCompressedFile = isCompressedFile;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}
	}

	/**
	 * Upload wording when tags mark a manual upload, capture wording otherwise; a failure defaults
	 * to the upload wording.
	 */
	public static String notUploadedCaptured(HttpServletRequest request) {
		try {
			return isManualUpload(request) ? "not Uploaded!" : "not Captured!";
		}catch (Exception e) {
			s_logger.error("Failed to notUploadedCaptured, because: " + ExceptionUtil.getDetails(e));
		}

		return "not Uploaded!";
	}
	
	/**
	 * Slices the blocked-on name, assuming the text starts with blockNumber. The start is the
	 * phrase length plus the digit count minus one, landing on the space after on: for 12 threads
	 * are BLOCKED on X it is 24 + 1 = 25, the space before X, which the caller trims. Counts of
	 * 1000 and above all use an offset of 3. Returns null when the phrase is absent or slicing
	 * fails.
	 */
	public static String ploughBeforeLastIndexBlockedThreads(String currentLine, String startText, int methodEnd, int blockNumber) {
		try {
			int lastIndex = currentLine.lastIndexOf(startText);
			if (lastIndex == -1) {
				return null;
			}
			
			int extraDigits = -1;
			
			if(blockNumber < 10) {
				extraDigits = 0;
			} else if(blockNumber >= 10 && blockNumber <= 99){
				extraDigits = 1;
			} else if(blockNumber >= 100 && blockNumber <= 999){
				extraDigits = 2;
			} else {
				extraDigits = 3;
			}
			
			return currentLine.substring(startText.length() + extraDigits, methodEnd);
		}catch (Exception e) {
			s_logger.error("Failed to get ploughBeforeLastIndex " + ExceptionUtil.getDetails(e));
		}
		return null;
	}
	
	/**
	 * Returns -1 when target does not occur in input.
	 */
	public static int findLastIndexOfSubstring(String input, String target) {
        return input.lastIndexOf(target);
    }
}
