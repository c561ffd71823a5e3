/*
 * Records heap dump uploads as calendar incidents in storage. It builds a mock child request
 * carrying ts, de, dt=meta and apiKey, then has YCReceiverServlet write a metadata record only
 * when none exists yet at the computed path. create and uploadMetaDataNotes both follow this path;
 * uploadMetaDataNotes also inserts report data and writes the heap error count to notes.
 * createHDDetails stores the API response JSON. createIncidentHD either stores the EAT data
 * synchronously or uploads metadata and hands the EAT index files to a background thread. Each
 * public method catches and logs its exceptions instead of throwing.
 */
package com.renvalor.ycrash.orchestrator;

import com.renvalor.diamondgc.api.GCAPIServlet;
import com.renvalor.framework.api.AcceptType;
import com.renvalor.framework.mock.MockHttpServletRequest;
import com.renvalor.framework.servlet.LCFilter;
import com.renvalor.heaphero.api.pojo.HeapHeroJSONResponse;
import com.renvalor.heaphero.entity.HDMetaData;
import com.renvalor.heaphero.parser.EATStorageAsyncParserProcessor;
import com.renvalor.heaphero.ui.MyHDReportServlet;
import com.renvalor.util.App;
import com.renvalor.util.AppOffering;
import com.renvalor.util.CloudUtil;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.StringUtil;
import com.renvalor.ycrash.api.BundleUploadServlet;
import com.renvalor.ycrash.api.HeapReceiverAsynchPostProcessor;
import com.renvalor.ycrash.api.YCReceiverServlet;
import com.renvalor.ycrash.api.YCReceiverServletHeap;
import com.renvalor.ycrash.entity.Workflow;
import com.renvalor.ycrash.entity.YCrashDataType;
import com.renvalor.ycrash.parser.NotesParser;
import com.renvalor.ycrash.storage.LocalDiskHandler;
import com.renvalor.ycrash.storage.StoreMan;
import com.renvalor.ycrash.util.NotesUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CalendarIncidentBuilder {
	/**
	 * Messages are logged under MyHDReportServlet's logger name, not this class's.
	 */
	private final static Logger s_logger = LogManager.getLogger(MyHDReportServlet.class);

	/**
	 * Request attribute key under which the mock child request is attached to the original
	 * request, so later code on the same request can find it.
	 */
	public static final String CHILD_REQUEST = "childRequest";
	public static final String WEB_UPLOAD = "Web Upload";
	/**
	 * Tag used by uploadMetaDataNotes when the request is neither a cool-tools nor a
	 * remote-location request. Otherwise it uses the dump file name followed by WEB_UPLOAD.
	 */
	public static final String API_UPLOAD = "API Upload";
	/**
	 * Returned by getDevice only when its lookup throws.
	 */
	public static final String DEFAULT_DEVICE = "device";
	public static final String HOST = "host";

	/**
	 * Returns the RCA storage directory computed for the child request. Returns null when this is
	 * not a yCrash deployment or when any step throws.
	 */
	public static StringBuilder create(HttpServletRequest request, HttpServletResponse response,
	        String tags) {
		try {
			if (!AppOffering.isYCDeployment()) {
				return null;
			}

			MockHttpServletRequest childRequest = new MockHttpServletRequest();

			childRequest.setParameter("ts", getTimestamp(request));
			childRequest.setParameter("de", getDevice(request));
			childRequest.setParameter("dt", "meta");
			childRequest.setParameter("apiKey", YCReceiverServlet.getAPIKey(request));
			request.setAttribute(CHILD_REQUEST, childRequest);

			// The org has to be on the child request before its storage directory is computed at
			// the end of this method.
			CloudUtil.setOrgInChildRequest(request, childRequest);
			// Skips the metadata write when the record already exists, so a second call that
			// resolves to the same path does not write it again.
			if (!isMetaDataFileExist(request, childRequest)) {
				YCReceiverServlet ycReceiver = new YCReceiverServlet();
				// The request's timezone and timestamp parameters take precedence over the
				// defaults. The "timestamp" parameter is separate from the "ts" parameter used for
				// the child request.
				String timezone = StringUtil.isValid(request.getParameter("timezone")) ? request.getParameter("timezone")
				        : GCAPIServlet.getTimeZone();
				String timestamp = StringUtil.isValid(request.getParameter("timestamp"))
				        ? request.getParameter("timestamp")
				        : BundleUploadServlet.getTimeStamp();

				ycReceiver.analyze(null, null,
				        ycReceiver.buildMetaDataForCoolTools(getDevice(request),
				                YCrashDataType.HEAP_DUMP,
				                tags, childRequest, timezone, timestamp),
				        childRequest, null, null, null, null, false);
			}

			// Uses the local-disk handler, whereas isMetaDataFileExist builds its StoreMan from
			// the request's org.
			StoreMan storeMan = new StoreMan(LocalDiskHandler.getInstance());
			return storeMan.computeStorageDir(childRequest, Workflow.RCA);
		} catch (Exception e) {
			s_logger.error("Failed to handle the Heap dump upload. Data will not be saved in calendar: "
			        + ExceptionUtil.getDetails(e));
		}
		return null;
	}

	/**
	 * Same metadata step as create. It then always inserts report data, and only when problems
	 * were found does it write their count into the notes in the RCA directory.
	 */
	public static void uploadMetaDataNotes(HttpServletRequest request, HDMetaData hdMetaData,
	        int problemCount, StoreMan storeMan) {
		try {
			s_logger.info("Storing metadata and notes file to storage...");
			MockHttpServletRequest childRequest = new MockHttpServletRequest();

			// Priority is the request's ts, then the metadata timestamp, then a fresh bundle
			// timestamp.
			String tsRequest = getTimestamp(request, hdMetaData);
			childRequest.setParameter("ts", tsRequest);
			childRequest.setParameter("de", getDevice(request));
			childRequest.setParameter("dt", "meta");
			childRequest.setParameter("apiKey", YCReceiverServlet.getAPIKey(request));
			childRequest.setParameter("app", StoreMan.appName(request.getParameter("app")));
			request.setAttribute(CHILD_REQUEST, childRequest);

			CloudUtil.setOrgInChildRequest(request, childRequest);
			if (!isMetaDataFileExist(request, childRequest)) {
				// For a web or remote upload of "a.hprof" the tag is "a.hprof,Web Upload"; any
				// other request gets "API Upload".
				String tag = (!AppOffering.isCoolToolsRequest(request)) && !AppOffering.isRemoteLocation(request)
				        ? API_UPLOAD : hdMetaData.getHDFileName() + "," + WEB_UPLOAD;
				YCReceiverServlet ycReceiver = new YCReceiverServlet();
				// Runs only when the metadata record is new, so a repeat call for an existing
				// record does not reach it.
				ycReceiver.writeAnalysisCount(childRequest, false, "HD");
				String timezone = StringUtil.isValid(request.getParameter("timezone")) ? request.getParameter("timezone")
				        : GCAPIServlet.getTimeZone();
				String timestamp = StringUtil.isValid(request.getParameter("timestamp"))
				        ? request.getParameter("timestamp")
				        : BundleUploadServlet.getTimeStamp();

				// Passes the original request to buildMetaDataForCoolTools, whereas create passes
				// the child request.
				ycReceiver.analyze(null, null,
				        ycReceiver.buildMetaDataForCoolTools(getDevice(request),
				                YCrashDataType.HEAP_DUMP,
				                tag, request, timezone, timestamp),
				        childRequest, null, null, null, null, false);
			}

			// Runs even when the metadata already existed.
			YCReceiverServlet.insertYcReportData(childRequest);
			// With zero problems, no notes entry is written.
			if (problemCount == 0) {
				return;
			}

			// With problemCount 3, a HEAP_ERROR count of 3 is written to the notes under this
			// directory.
			String dirPath = storeMan.computeStorageDir(childRequest, Workflow.RCA).toString();
			NotesUtil.writeErrorCountToNotes(storeMan, NotesParser.ErrorType.HEAP_ERROR,
			        problemCount, new StringBuilder(dirPath));
			s_logger.info("Stored metadata and notes file to storage...");
		} catch (Exception e) {
			s_logger.error("Failed to upload metadata and notes file to storage - " + ExceptionUtil.getDetails(e));
		}
	}

	/**
	 * The directory comes from the original request, while the file path inside it comes from the
	 * child request. Any exception yields false, which leads callers to write the metadata.
	 */
	public static boolean isMetaDataFileExist(HttpServletRequest request, HttpServletRequest childRequest) {
		try {
			StoreMan storeMan = new StoreMan(CloudUtil.getOrg(request));
			StringBuilder storageDir = storeMan.computeStorageDir(request, Workflow.RCA);
			String storageFilePath = YCReceiverServlet.computeCrashRecordFilePath(storageDir,
			        YCrashDataType.META_DATA, storeMan.separator(), childRequest);
			return storeMan.doesFileExist(storageFilePath);
		} catch (Exception e) {
			s_logger.error("Failed to handle isMetaDataFileExist: " + ExceptionUtil.getDetails(e));
		}
		return Boolean.FALSE;
	}

	/**
	 * Uses de, then host. If neither is valid, it takes the part of the host-port before the first
	 * "-", so "abc-8080" gives "abc".
	 */
	public static String getDevice(HttpServletRequest request) {
		try {
			String deRequest = StringUtil.isValid(request.getParameter("de"))
			        ? request.getParameter("de") : request.getParameter(HOST);
			if (StringUtil.isValid(deRequest)) {
				return deRequest;
			}

			// fallback when the request has neither a device nor a host param
			return LCFilter.getHostPort().split("-")[0];
		} catch (Exception e) {
			s_logger.error("Failed to handle the getTimestamp: " + ExceptionUtil.getDetails(e));
		}
		return DEFAULT_DEVICE;
	}

	/**
	 * Uses the request's ts when it is valid, otherwise a fresh bundle timestamp.
	 */
	public static String getTimestamp(HttpServletRequest request) {
		String tsRequest = request.getParameter("ts");

		if (StringUtil.isValid(tsRequest)) {
			return tsRequest;
		}
		return BundleUploadServlet.getTimeStamp();
	}

	public static String getTimestamp(HttpServletRequest request, HDMetaData metadata) {
		String ts = request.getParameter("ts");
		if (!StringUtil.isValid(ts)) {
			ts = metadata.getTimestamp();
		}
		if (!StringUtil.isValid(ts)) {
			ts = BundleUploadServlet.getTimeStamp();
		}
		return ts;
	}

	/**
	 * A json value of "true" stores nothing. Any other value is passed on with no API response
	 * object.
	 */
	public static void createHDDetails(HDMetaData metaData, String json, HttpServletRequest request,
	        HttpServletResponse response) {
		if (json.equals("true")) {
			return;
		}
		createHDDetails(null, metaData, json, request, response);
	}

	/**
	 * When json is null, it is built from apiResponse, with the graph URL used as both the graph
	 * URL and the web report. Only yCrash deployments store anything.
	 */
	public static void createHDDetails(HeapHeroJSONResponse apiResponse, HDMetaData metaData, String json,
	        HttpServletRequest request, HttpServletResponse response) {

		try {
			if (!AppOffering.isYCDeployment()) {
				return;
			}

			HeapReceiverAsynchPostProcessor asynchPP = new HeapReceiverAsynchPostProcessor(null, request, response, null,
			        metaData);

			if (json == null) {
				String graphURL = YCReceiverServletHeap.buildGraphURL(request, null, metaData);
				apiResponse.setGraphURL(graphURL);
				apiResponse.setWebReport(graphURL);
				json = (String) YCReceiverServletHeap.buildResponseObject(AcceptType.JSON, apiResponse, request);
			}

			asynchPP.writeHDAPIResponseToStorage(request, metaData, json);
		} catch (Exception e) {
			s_logger.error("Failed to handle the Heap dump upload. Data will not be saved in calendar: "
			        + ExceptionUtil.getDetails(e));
		}
	}

	/**
	 * Storage failures are logged, not thrown, so callers cannot tell whether the incident was
	 * saved.
	 */
	public static void createIncidentHD(HDMetaData metaData, HttpServletRequest request, boolean isEATParsed,
	        boolean isSuperPowerParsed, int problemsCount) {
		try {
			StoreMan storeMan = StoreMan.getInstance(request);
			EATStorageAsyncParserProcessor esapp = new EATStorageAsyncParserProcessor(metaData, request);

			// Stores synchronously for synch calls or receiver instances, or when exactly one of
			// the two report-only flags is set. When both flags or neither is set, and the call is
			// neither synch nor on a receiver instance, it takes the path below.
			if (YCReceiverServletHeap.isSynchCall(request) || CloudUtil.isReceiverInstance()
			        || (metaData.isOnlyTroubleshootingReport() && !metaData.isOnlyPerformanceReport())
			        || (metaData.isOnlyPerformanceReport() && !metaData.isOnlyTroubleshootingReport())) {
				s_logger.info("Staring to store EAT data synchronously to storage...");
				esapp.storeSynchronously(isEATParsed, isSuperPowerParsed, problemsCount, storeMan);
				return;
			}

			// Apps other than HeapHero write metadata and notes before the HD metadata is
			// uploaded.
			if (App.HEAP_HERO != App.getApp()) {
				uploadMetaDataNotes(request, metaData, problemsCount, storeMan);
			}

			// The index count is 0 when EAT parsing did not happen.
			int indexFileCount = isEATParsed ? esapp.getIndexFileCount() : 0;
			s_logger.info("Total EAT index file count - " + indexFileCount);
			esapp.uploadHDMetaData(storeMan, isEATParsed, isSuperPowerParsed, indexFileCount);

			if (App.HEAP_HERO != App.getApp()) {
				// The in-progress file is deleted only after the metadata upload above has
				// finished.
				storeMan.delete(esapp.getHDAnalysisProgessFilePath(metaData, storeMan));
				s_logger.info("Deleted hd-analysis-in-progress.txt file...");
			}
			// Without EAT parsing, there are no index files to store asynchronously.
			if (!isEATParsed) {
				return;
			}
			s_logger.info("Creating a new thread to store EAT index files asynchrousnly...");

			// The thread is started and not joined, so this method returns before the index files
			// are stored. Exceptions inside the thread do not reach this method's catch.
			Thread thread = new Thread(esapp);
			thread.start();
		} catch (Exception e) {
			s_logger.error("Failed to handle the Heap dump upload. Data will not be saved in calendar: "
			        + ExceptionUtil.getDetails(e));
		}
	}
}
