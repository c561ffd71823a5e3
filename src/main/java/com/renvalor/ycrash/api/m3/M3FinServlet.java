/*
 * Handles an M3 fin request by deciding, per process id, whether a capture should be requested,
 * and answers with those actions as JSON. doProcess runs the GC, thread dump, top and application
 * log steps in turn; each one adds capture commands to one shared sorted action set and reasons to
 * one shared map of tag sets keyed by process id, usually after consulting the stored action
 * history. The actions are then cut down to the process ids named in the request, and one
 * timestamp per action is built. The actions are saved to the history, the first incident report
 * is written and the JSON response is returned. A capture that createFIR adds comes after the
 * timestamps and history are built, so it appears only in the response.
 */
package com.renvalor.ycrash.api.m3;

import com.google.gson.Gson;
import com.renvalor.common.entity.OSType;
import com.renvalor.diamondgc.api.pojo.GCEasyJSONResponse;
import com.renvalor.diamondgc.parser.GCParserType;
import com.renvalor.entity.Org;
import com.renvalor.entity.threshold.Threshold;
import com.renvalor.fastthread.api.pojo.FastThreadJSONResponse;
import com.renvalor.fastthread.api.pojo.ThreadDumpReport;
import com.renvalor.fastthread.entity.Pattern;
import com.renvalor.fastthread.entity.ProblemCountDescription;
import com.renvalor.fastthread.util.ProblemPrinter;
import com.renvalor.framework.api.pojo.Problem;
import com.renvalor.framework.api.pojo.ProblemLevel;
import com.renvalor.framework.cache.CacheYCThreshold;
import com.renvalor.util.CloudUtil;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.HttpResponseUtil;
import com.renvalor.util.StringUtil;
import com.renvalor.ycrash.api.YCReceiverServlet;
import com.renvalor.ycrash.entity.Workflow;
import com.renvalor.ycrash.entity.YCrashDataType;
import com.renvalor.ycrash.entity.YCrashResult;
import com.renvalor.ycrash.entity.discard.DiscardSettings;
import com.renvalor.ycrash.entity.m3.M3ActionReasons;
import com.renvalor.ycrash.entity.m3.M3ActionType;
import com.renvalor.ycrash.entity.m3.M3FinResponse;
import com.renvalor.ycrash.entity.top.analysis.TaskTableRow;
import com.renvalor.ycrash.orchestrator.DeviceReportAnalyzer;
import com.renvalor.ycrash.orchestrator.DiscardEngine;
import com.renvalor.ycrash.storage.StoreMan;
import com.renvalor.ycrash.util.DiscardRuleSettings;
import com.renvalor.ycrash.util.RCAReportItemFactoryYC;

import io.cyrizo.entity.rule.Capture360Data;
import io.cyrizo.errorrule.ErrorRuleEngine;
import io.cyrizo.errorrule.LogErrorRuleSettings;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Analyzes the received M3 packet (GC, thread dump, top and app logs) and returns the
 * actions, tags and timestamps as a JSON fin response
 *
 */
public class M3FinServlet extends HttpServlet {

	private static final Logger s_logger = LogManager.getLogger(M3FinServlet.class);
	
	/**
	 * Request parameter holding the core count; filterAndTakeActions divides each CPU sample by it
	 * and uses 1 when it is absent.
	 */
	public static final String CPU_COUNT = "cpuCount";

	/**
	 * Name of the first incident report file, kept once per organizational unit under the M3 root
	 * directory.
	 */
	public static final String FIR ="fir.txt";
	
	/**
	 * Name of the action history file read by the recent-action checks and written after each
	 * request.
	 */
	public static final String M3_ACTION_HISTORY = "m3-action-history.txt";

	public static final String PROCESS_IDS = "pids";

	/**
	 * Request parameter whose tokens pair by position with the process ids in PROCESS_IDS (see
	 * getAppNames).
	 */
	public static final String M3_APP_TOKENS = "m3apptoken";

	public static final String M3_APP_TOKEN_DELIMITER = "($)";
	
	/**
	 * String.split takes a regex and "(", "$" and ")" are metacharacters, so splitting needs this
	 * escaped twin of M3_APP_TOKEN_DELIMITER, while contains() uses the plain form.
	 */
	public static final String M3_REGEX_APP_TOKEN_DELIMITER = "\\(\\$\\)";
	
	/**
	 * Returned by both process id extractors when they cannot find an id;
	 * createActionsForDeviceGenericProblems skips headers that yield it.
	 */
	public static final String NOT_AVAILABLE = "n/a";
	
	/**
	 * Marks where the process id ends inside an RCA header in extractProcessIdFromHeader.
	 */
	public static final String MARKUP_START ="<"; 
	
	@Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// GET and POST are handled identically.
		doProcess(request, response);
    }

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		doProcess(request, response);
	}

	public void doProcess(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		try {
			s_logger.info("Received M3 Fin packet");

			// A TreeSet keeps actions sorted and collapses duplicates, so several steps flagging
			// the same process id still produce one capture command for it.
			Set<String> actions = new TreeSet<>();

			// Keyed by process id; the TreeMap order carries through to the sorted tag strings
			// built for the response.
			Map<String, Set<String>> tags = new TreeMap<>();

			StoreMan storeMan = StoreMan.getInstance(request);

			// This builder is shared by the GC, thread dump and app log steps, and processAppLogs
			// appends "logs" and a separator to it in place, so that step has to stay last among
			// the steps that use it.
			StringBuilder storagePath = storeMan.computeStorageDir(request, Workflow.M3);

			String m3ActionsHistoryStorageDir = storeMan.computeStorageDir(request, Workflow.M3, true, false).toString();
			String m3ActionsHistoryStoragePath = m3ActionsHistoryStorageDir + M3_ACTION_HISTORY;

			//Load GC hide rules
			DiscardSettings hideRules = DiscardRuleSettings.loadSettings();

			// One Calendar is shared by every recent-action check and is then advanced by
			// buildTimeStamps, so the timestamps must be built only after all checks are done.
			Calendar currentTime = Calendar.getInstance();

			Map<String, String> appNames = getAppNames(request);

			// GC
			processGC(storeMan, request, storagePath, m3ActionsHistoryStoragePath, actions, tags, currentTime, hideRules, appNames);

			// TD
			processTD(storeMan, request, storagePath, m3ActionsHistoryStoragePath, actions, tags, currentTime, hideRules, appNames);

			// TOP1
			processTop1(request, m3ActionsHistoryStoragePath, actions, tags, currentTime, appNames);

			// App logs
			processAppLogs(storeMan, request, storagePath, m3ActionsHistoryStoragePath, actions, tags, currentTime, appNames);

			//Filter only monitored application
			actions = filterActions(request, actions, tags);

			// Must run after filterActions, because it makes one timestamp per remaining action.
			Set<String> timeStamps = buildTimeStamps(actions, currentTime);

			// Store all m3actions history
			M3ActionsManager.saveActions(storeMan, m3ActionsHistoryStoragePath, actions, tags, timeStamps);

			// Generate the FIR
			createFIR(storeMan, actions, tags, appNames, request);

			// Build the res and pass
			String finResponse = buildM3FinResponse(actions, tags, timeStamps);
			
			s_logger.info("m3Fin Response: " + finResponse);
			HttpResponseUtil.writeResponse(response, finResponse);
		} catch (Exception ex) {
			// Any failure in the steps above ends here, and the client gets a plain text message
			// instead of JSON.
			s_logger.error("Failed to doProcess(): " + ExceptionUtil.getDetails(ex));
			HttpResponseUtil.writeResponse(response, "Failed to generate finResponse!");
		}
	}

	public void createFIR(StoreMan storeMan, Set<String> actions, Map<String, Set<String>> tags,
						  Map<String, String> appNames, HttpServletRequest request) {
		// The report path is the M3 root, the organizational unit from the request and "fir.txt",
		// joined with the storage separator.
		String firFilePath = new StringBuilder(storeMan.m3RootDir()).append(storeMan.separator()).append(YCReceiverServlet.computeOU(request))
				.append(storeMan.separator()).append(FIR).toString();

		// Both branches create the report when it is absent; only when no action was found does a
		// missing report also trigger a capture.
		if(!actions.isEmpty()) {
			if(storeMan.doesFileExist(firFilePath)) {
				// FIR already exist in the file, not replacing it.
			} else {
				storeMan.create(firFilePath, Arrays.asList("First Incident Report"));
			}

		} else {

			if(storeMan.doesFileExist(firFilePath)) {
				// FIR already exist in the file
			} else {
				storeMan.create(firFilePath, Arrays.asList("First Incident Report"));

				// for the first pid, take a capture and use "first incident" as capture reason
				for(String pid : appNames.keySet()) {
					actions.add(M3ActionType.CAPTURE.getCommand() + pid);
					Set<String> tag = new TreeSet<>();
					tag.add("first incident");
					tags.put(pid, tag);
					break;
				}
			}
		}

	}
	
	/**
	 * Filter actions based on whether given process id is on active list or not and returns only those process ids which are mapping to current token or profiles based on process id selection
	 * The tags map is filtered in place.
	 * @return Filtered actions set
	 */
	public static Set<String> filterActions(HttpServletRequest request, Set<String> actions, Map<String, Set<String>> tags) {
		// Null or empty input is returned as the same instance and the tags map is left untouched.
		if(actions == null || actions.size() == 0) return actions;
		
		Set<String> filteredActions = new TreeSet<>();
		Map<String, Set<String>> filteredTags = new TreeMap<>();
		// get the m3-app-tokens
		Set<String> monitoredPIDs = getMonitoredPIDs(request);
		// getMonitoredPIDs returns an empty set rather than null when the pids parameter is
		// missing or unparsable, so that case also ends with no actions and cleared tags.
		if(monitoredPIDs == null || monitoredPIDs.size() == 0) {
			// seems like app-token is not mapped to any of the PIDs currently monitored, we cannot take any action
			tags.clear();
			tags.putAll(filteredTags);
			return filteredActions;
		}
		
		// Example: pids "101($)202" and captures for 101 and 303 give only the capture for 101,
		// and the tags keep only the entry for 101.
		for(String monitoredPID : monitoredPIDs) {
			// check if actions contains
			for(String action : actions) {
				// An action is kept only when it is this monitored PID's own capture, and the break
				// keeps only the first matching action per monitored PID.
				if(action.equals(M3ActionType.CAPTURE.getCommand() + monitoredPID)) {
					filteredActions.add(action);

					if(filteredTags.get(monitoredPID) == null) {
						filteredTags.put(monitoredPID, new TreeSet<>());
					}

					// Within doProcess every step that adds a capture also stores a tag set for
					// that pid, so this lookup finds one for each kept action.
					filteredTags.get(monitoredPID).addAll(tags.get(monitoredPID));
					break;
				}
			}
		}

		// The caller's map is rewritten in place so that its tags match the returned actions,
		// which are a new set.
		tags.clear();
		tags.putAll(filteredTags);

		return filteredActions;
	}

	public static Set<String> getMonitoredPIDs(HttpServletRequest request) {
		// Never null: a missing, invalid or failing parameter leaves this empty, and repeated pids
		// collapse in the set.
		Set<String> monitoredPIDs = new TreeSet<>();
		
		try {
			String pidsString = request.getParameter(PROCESS_IDS);

			if(!StringUtil.isValid(pidsString)) {
				return monitoredPIDs;
			}

			// As in getAppNames, the delimiter is "($)" or "-". "($)" holds regex metacharacters,
			// so the escaped form is used for split.
			String[] pids = pidsString.contains(M3_APP_TOKEN_DELIMITER) ? pidsString.split(M3_REGEX_APP_TOKEN_DELIMITER) : pidsString.split("-");
			for(String pid : pids) {
				monitoredPIDs.add(pid);
			}
		} catch(Exception ex) {
			s_logger.error("Failed to extract MonitoredPIDs: " + ExceptionUtil.getDetails(ex));
		}

		return monitoredPIDs;
	}

	public static Map<String, String> getAppNames(HttpServletRequest request) {
		// Pairs pids with app tokens by position. Example: pids "101-202" and tokens "shop-cart"
		// give {101=shop, 202=cart}.
		Map<String, String> appNames = new HashMap<>();

		try {
			String pidsString = request.getParameter(PROCESS_IDS);
			// If this parameter is missing, the contains call below throws and the error path
			// returns an empty map; if there are fewer tokens than pids, the pairs already put are
			// kept and the rest are lost, and extra tokens are ignored.
			String appNamesString = request.getParameter(M3_APP_TOKENS);

			if(!StringUtil.isValid(pidsString)) {
				return appNames;
			}

			// The delimiter is chosen separately for each string, so pids and tokens may use
			// different delimiters.
			String[] pids = pidsString.contains(M3_APP_TOKEN_DELIMITER) ? pidsString.split(M3_REGEX_APP_TOKEN_DELIMITER) : pidsString.split("-");
			String[] appTokens = appNamesString.contains(M3_APP_TOKEN_DELIMITER) ? appNamesString.split(M3_REGEX_APP_TOKEN_DELIMITER) : appNamesString.split("-");
			for(int index = 0 ; index < pids.length; index++) {
				appNames.put(pids[index], appTokens[index]);
			}
		} catch(Exception ex) {
			s_logger.error("Failed to extract MonitoredPIDs: " + ExceptionUtil.getDetails(ex));
		}

		return appNames;
	}


	protected static void processTop1(HttpServletRequest request,
								   String m3ActionsHistoryStoragePath,
								   Set<String> actions,
								   Map<String, Set<String>> tags,
								   Calendar currentTime,
								   Map<String, String> appNames) {

		
		// Top analysis also feeds the device generic problem step below, which runs whether or not
		// any app names were given.
		YCrashResult ycResult = DeviceReportAnalyzer.doTopAnalysis(request, Workflow.M3);

		Org org = CloudUtil.getOrg(request);
		// This step builds its own StoreMan from the request's organization instead of using the
		// one doProcess created.
		StoreMan storeMan = new StoreMan(org);

		// A different storage directory from the GC and thread dump steps, holding the macro-top
		// metric files.
		String storagePath = storeMan.computeStorageDir(request, Workflow.M3, false, true).toString();
		String timeStamp = request.getParameter("ts");
		// ts must contain "T"; the part after it is the time of day that getFilteredMetrics parses
		// once its dashes become colons. A missing ts or one without "T" throws here, outside any
		// catch in this method, and fails the whole request in doProcess.
		String[] dateTime = timeStamp.split("T");

		Boolean isDeviceGenericActionsEnabled = CacheYCThreshold.isDeviceGenericErrorEnabled(request);
		createActionsForDeviceGenericProblems(ycResult, actions, tags, isDeviceGenericActionsEnabled);

		//create tasks for each app and check in memory map to check cpu and memory is violating
		for(Map.Entry<String, String> appName : appNames.entrySet()){
			String processId = appName.getKey();
			// Keys come from the pids parameter; a non-numeric one throws here and is not caught
			// in this method.
			Long pid = Long.parseLong(processId);

			List<String> topMetricsFilepath = storeMan.filterFiles(storagePath, "-" + processId + "-macro-top.txt");
			TaskTableRow row = ycResult.getTopResult().getTable().get(pid);
			// A pid missing from the top table gets neither metrics nor actions.
			if(row == null) continue;

			M3MetricsWriter.writeTopMetrics(request, row.getCpu(), row.getMemory(),
												pid, appName.getValue(), ycResult.getTopResult().getTopDataType());

			// Metrics are written even when no macro-top history file exists; only threshold
			// actions need that history.
			if(topMetricsFilepath.isEmpty()) continue;

			filterAndTakeActions(storeMan,topMetricsFilepath,actions,tags,m3ActionsHistoryStoragePath,
					 processId,currentTime,ycResult.getTopResult().getTopDataType(),
								dateTime[1],appName.getValue(),request );
		}

	}


	/**
	 * Each line has the form "time=KEY:value;KEY:value". Example: "10-15-30=CPU:85.0;MEM:40.2"
	 * gives CPU=[85.0] and MEM=[40.2], and later lines append to the same lists in order. A line
	 * without "=" or ":" throws.
	 */
	public static Map<String,List<String>> getValues(List<String> contents){

		Map<String, List<String>> values = new HashMap<>();
		for(String content: contents){
			String cpuMem = content.split("=")[1];
			String[] cpuMemValues = cpuMem.split(";");
			for(String  cpuMemValue : cpuMemValues){
				String value[] = cpuMemValue.split(":");
				if(values.get(value[0]) == null){
					values.put(value[0], new ArrayList<>() );
				}
				values.get(value[0]).add(value[1]);
			}
		}
		return values;
	}

	public static List<String> filterRecordsBySameDayTime(List<String> allMetrics, LocalTime start, LocalTime end) {

		List<String> filteredContents = new ArrayList<>();

		s_logger.info("startTime: "+ start.toString());
		s_logger.info("endTime: " + end.toString());

		for (String metric : allMetrics) {
			// Lines containing "Date:" are headers and are skipped; any other line must begin with
			// a time, or parsing throws.
			if(metric.contains("Date:")) continue;

			String[] metrics = metric.split("=");

			LocalTime metricTime = LocalTime.parse(metrics[0].replace("-", ":"));

			// Both bounds are inclusive: with start 10:13:30 and end 10:15:30, samples at 10:13:30
			// and 10:15:30 are kept and 10:15:31 is dropped. LocalTime has no date, so a window
			// that crosses midnight (start 23:59:00, end 00:01:00) keeps nothing.
			if (metricTime.isBefore(start) || metricTime.isAfter(end)) continue;
			filteredContents.add(metric);
		}
		return filteredContents;
	}

	/**
	 * Estimates the sampling window from the first two samples, which it takes from the third and
	 * fourth lines, and floors it at 120 seconds. Example: 10-00-00 and 10-00-30 give 30, which
	 * becomes 120; 10-00-00 and 10-05-00 give 300. A pair crossing midnight gives a negative value
	 * and so 120.
	 */
	protected static long getInterval(List<String> contents){

		String startTime[] = contents.get(2).split("=");
		String endTime[] = contents.get(3).split("=");

		s_logger.info("startTime: "+ startTime.toString() + "endDTime: " + endTime.toString());

		LocalTime startLocalTime = LocalTime.parse(startTime[0].replace("-", ":"));
		LocalTime endLocalTime = LocalTime.parse(endTime[0].replace("-", ":"));

		long timeInterval = ChronoUnit.SECONDS.between(startLocalTime, endLocalTime);

		if( timeInterval < 120) return 120;
		else if(timeInterval > 120) return  timeInterval;
		else return timeInterval;

	}

	private static  Map<String,List<String>> getFilteredMetrics(List<String> metricsFilePaths, StoreMan storeMan, String time){

		Map<String,List<String>> metrics = new HashMap<>();

		try {
			// metrics is replaced on each pass, so the result reflects only the last file that has
			// at least four lines.
			for(String metricsFilePath : metricsFilePaths){
				List<String> metricContents = storeMan.read(metricsFilePath);
				if(metricContents.size() < 4) continue;

				long timeInterval = getInterval(metricContents);

				LocalTime currentTime = LocalTime.parse(time.replace("-", ":"));
				LocalTime startTime = currentTime.minusSeconds(timeInterval);

				List<String> filteredMetrics = filterRecordsBySameDayTime(metricContents, startTime, currentTime);

				// Only when the window is 120 seconds, fewer than four samples in it means the
				// data is too sparse; null makes filterAndTakeActions skip both CPU and memory
				// checks, even if other files remain.
				if(timeInterval == 120 && filteredMetrics.size() < 4) return null;

				metrics = getValues(filteredMetrics);
			}

			return metrics;
		}catch(Exception e){
			s_logger.error("Failed to filter the top metrics: " + ExceptionUtil.getDetails(e));
		}

		// After a failure, whatever the last completed file produced (or an empty map) is
		// returned, so the checks run on partial data.
		return metrics;
	}

	private static void createActions(StoreMan storeMan, Set<String> actions, Map<String, Set<String>> tags,
								 String m3ActionsHistoryStoragePath, String processId, Set<String> reason,
								 Calendar currentTime) {
		// The capture is skipped when the history shows this pid was already captured recently for
		// these reasons.
		if(!M3ActionsManager.isActionTakenRecently(storeMan, m3ActionsHistoryStoragePath, processId, currentTime, reason)) {
			actions.add(M3ActionType.CAPTURE.getCommand() + processId);

			if(tags.get(processId) == null) {
				tags.put(processId, new TreeSet<>());
			}

			tags.get(processId).addAll(reason);
		}

	}

	private static Boolean checkMetrics(List<String> filteredValues, float threshold,
								  int cpuCount,OSType osType, String dataType){

		// Memory is judged only on Linux; on other systems it never triggers an action.
		if(dataType.equals("memory") && osType != OSType.LINUX )  return Boolean.FALSE;

		if(filteredValues == null || filteredValues.isEmpty()) return Boolean.FALSE;

		// Every sample in the window has to reach the threshold, so one low sample prevents the
		// action. Example: four cores, threshold 80, samples 340 and 360 give 85 and 90, which is
		// true; a third sample of 300 gives 75, which is false.
		for(String value : filteredValues){
			float metricValue  = Float.parseFloat(value);
			if(metricValue/cpuCount < threshold) return Boolean.FALSE;
		}

		return Boolean.TRUE;

	}

	public static void filterAndTakeActions(StoreMan storeMan, List<String> topMetricsFilepath, Set<String> actions,
											Map<String, Set<String>> tags, String m3ActionsHistoryStoragePath,
											String processId, Calendar currentTime, OSType osType ,
											String time, String appName, HttpServletRequest request){
		try {
			// Thresholds are looked up per app name, so each application can have its own limits.
			float cpuThreshold = Threshold.CPU_PERCENTAGE.value(appName, request);
			float memoryThreshold = Threshold.MEMORY_PERCENTAGE.value(appName, request);
			int cpuCount = StringUtil.isValid(request.getParameter(CPU_COUNT)) ?
								Integer.parseInt(request.getParameter(CPU_COUNT)) : 1;

			Map<String, List<String>> topFilterdValues = new HashMap<>();

			if(topMetricsFilepath != null) {
				topFilterdValues = getFilteredMetrics(topMetricsFilepath, storeMan, time);
			}

			// Null here means the window was too sparse, so no action is taken.
			if(topFilterdValues != null){
				if(checkMetrics(topFilterdValues.get("CPU"),cpuThreshold, cpuCount, osType, "CPU")){
					Set<String> cpuTag = new TreeSet<>();
					cpuTag.add(M3ActionReasons.CPU_UTILIZATION.getReason());
					createActions(storeMan, actions, tags, m3ActionsHistoryStoragePath, processId, cpuTag, currentTime );
				}
				// Memory samples are not divided by the core count, hence the divisor of 1.
				if(checkMetrics(topFilterdValues.get("MEM"),memoryThreshold, 1, osType, "memory")){
					Set<String> memTag = new TreeSet<>();
					memTag.add(M3ActionReasons.MEMORY_UTILIZATION.getReason());
					createActions(storeMan, actions, tags, m3ActionsHistoryStoragePath, processId, memTag, currentTime );
				}
			}

		}catch (Exception e){
			s_logger.error("Failed to filterAndTakeActions : " +ExceptionUtil.getDetails(e));
		}

	}

	protected static void createActionsForDeviceGenericProblems(YCrashResult ycResult, Set<String> actions, Map<String, Set<String>> tags,
																Boolean isGenericActionsEnabled) {
		// Unlike the other steps, this one makes no recent-action check, so a device problem adds
		// a capture on every packet in which it appears.
		if(!isGenericActionsEnabled) return;

		ProblemPrinter rcaReport = ycResult.getRcaReport();
		Map<Pattern.Effect, List<ProblemCountDescription>> deviceProblemCountMap = rcaReport.getDeviceProblemCountMap();
		Collection<List<ProblemCountDescription>> values = deviceProblemCountMap.values();

		Iterator<List<ProblemCountDescription>> iterator = values.iterator();
		while (iterator.hasNext()) {
			List<ProblemCountDescription> problemCountDescriptions = iterator.next();

			Iterator<ProblemCountDescription> problemsIterator = problemCountDescriptions.iterator();
			while (problemsIterator.hasNext()) {
				ProblemCountDescription problemCountDescription = problemsIterator.next();
				String headerDescription = problemCountDescription.getHeaderDescription();

				// The process id comes from the problem's header text; headers without one yield
				// NOT_AVAILABLE and are skipped.
				String processId = extractProcessIdFromHeader(headerDescription);

				if (!processId.equals(NOT_AVAILABLE)) {

					actions.add(M3ActionType.CAPTURE.getCommand() + processId);

					if (tags.get(processId) == null) {
						tags.put(processId, new TreeSet<>());
					}
					// The reason is derived from the same header text that named the pid.
					tags.get(processId).add(M3ActionReasons.getActionReason(headerDescription).getReason());
				}
			}
		}
	}

	/**
	 * Check app token for mapping to process id and then take GC specific actions
	 */
	protected static void processGC(StoreMan storeMan, HttpServletRequest request,
							  StringBuilder storagePath,
							  String m3ActionsHistoryStoragePath, Set<String> actions, Map<String, Set<String>> tags, Calendar currentTime,
									  DiscardSettings hideRules, Map<String, String> appNames) {
		try {

			// Each GC result file found under the storage path belongs to one process, whose id is
			// the file name's prefix.
			List<String> gcJsonFilePaths = storeMan.filterFiles(storagePath.toString(), YCrashDataType.GC.fileName());

			if(gcJsonFilePaths == null || gcJsonFilePaths.size() ==0) return;
			
			// The try sits outside this loop, so a failure on one file stops the remaining GC
			// files, while actions already added stay.
			for(String gcJsonFilePath : gcJsonFilePaths) {
				String processId = extractProcessId(storeMan, gcJsonFilePath);

				List<String> gcJson = storeMan.read(gcJsonFilePath);
				
				// The whole JSON result is expected on the first line of the file.
				GCEasyJSONResponse gcResponse = new Gson().fromJson(gcJson.get(0), GCEasyJSONResponse.class);

				M3MetricsWriter.writeGCMetrics(request, gcResponse, processId, appNames.get(processId));
				// Fatal and problem tags together form the reasons passed to the recent-action
				// check and stored as tags.
				Set<String> reasons = new HashSet<>();
				if(gcResponse.getFatalTags() != null) {
					reasons.addAll(gcResponse.getFatalTags());
				}

				if(gcResponse.getProblemTags() != null) {
					reasons.addAll(gcResponse.getProblemTags());
				}

				// take the action only if it was not taken recently for these reasons
				if(!M3ActionsManager.isActionTakenRecently(storeMan, m3ActionsHistoryStoragePath, processId, currentTime, reasons)) {

					//HERE  we are FILTERING THE CONTENT OF GCEASY and DISCARD THE CONTENT
					if(isValidProblems(gcResponse) && canDisplayError(gcResponse, hideRules,appNames.get(processId)) ) {
						actions.add(M3ActionType.CAPTURE.getCommand() + processId);

						// A response that passes the checks but carries no tags still gets the
						// generic GC reason, so every pid with an action has a non-empty tag set.
						if(reasons.isEmpty()) {
							if(tags.get(processId) == null) {
								tags.put(processId, new TreeSet<>());
							}
							tags.get(processId).add(M3ActionReasons.GC.getReason());

						} else {
							if(tags.get(processId) == null) {
								tags.put(processId, new TreeSet<>());
							}

							tags.get(processId).addAll(reasons);
						}
					}
				}
			}
		} catch(Exception ex) {
			s_logger.error("Failed to processGC(): " + ExceptionUtil.getDetails(ex));
		}
	}

	/**
	 * A GC response is treated as a valid problem unless it has no problem at all, or it is a jstat
	 * response whose only problem is the generic "too much time on GC" message.
	 */
	private static boolean isValidProblems(GCEasyJSONResponse gcResponse) {

		// Any exception during these checks yields false, so a malformed response never triggers a
		// capture.
		try {

			// we need to check if gceasy has generate fatal, problem tag
			if(!gcResponse.getIsProblem()) {
				return Boolean.FALSE;
			}

			if(gcResponse.getParserType() == GCParserType.JStatParser) {
				// The size check means this message is ignored only when it is the sole problem;
				// with more problems the response stays valid.
				for(String  p : gcResponse.getProblem()) {
					//if the only problem is our jstat message, then ignore that
					if(p.contains("Our analysis tells that your application is spending too much time on GC") &&
							gcResponse.getProblem().size() == 1) {
						return Boolean.FALSE;
					}
				}
			}

		} catch (Exception e) {
			return Boolean.FALSE;
		}

		return Boolean.TRUE;
	}

	/**
	 * if the messages we have in the process id specific GC gceasy is allowed or discardable
	 * check at least 1 error can be displayed ignoring blacklisted ones
	 */
	protected static boolean canDisplayError(GCEasyJSONResponse gcResponse, DiscardSettings hideRules, String appName) {

		try {

			// Fatals are tried first and then problems; one message that the hide rules for this
			// app do not hide is enough, and an exception counts as nothing displayable.
			if(DiscardEngine.canDisplayAtleastOneError(gcResponse.getFatals(), hideRules, appName)) {
				return Boolean.TRUE;
			}

			if(DiscardEngine.canDisplayAtleastOneError(gcResponse.getProblem(), hideRules, appName)) {
				return Boolean.TRUE;
			}

		} catch (Exception e) {
			s_logger.error("Failed in canDisplayError(): " + ExceptionUtil.getDetails(e));
		}

		return Boolean.FALSE;
	}

	/**
	 * Need to consider every time analysis happens, we get set of problems and that are consolidated problems and consolidated tags
	 * So Iterate and identify those tags to see what brought this TD to here and take actions
	 */
	protected static void processTD(StoreMan storeMan, HttpServletRequest request,
							  StringBuilder storagePath,
							  String m3ActionsHistoryStoragePath, Set<String> actions, Map<String, Set<String>> tags, Calendar currentTime,
									DiscardSettings hideRules, Map<String, String> appNames) {
		try {
			// Follows the GC flow: the pid comes from the file name prefix and the JSON from the
			// first line. A failure on one file also stops the files after it.
			List<String> tdJsonFilePaths = storeMan.filterFiles(storagePath.toString(), YCrashDataType.THREAD_DUMP.fileName());

			if(tdJsonFilePaths == null || tdJsonFilePaths.size() ==0) return;

			for(String tdJsonFilePath : tdJsonFilePaths) {
				String processId = extractProcessId(storeMan, tdJsonFilePath);

				List<String> tdJson = storeMan.read(tdJsonFilePath);
				
				FastThreadJSONResponse ftResponse = new Gson().fromJson(tdJson.get(0), FastThreadJSONResponse.class);

				M3MetricsWriter.writeTDMetrics(request, ftResponse, processId, appNames.get(processId));
				
				// These tags form the recent-action key and, when they are non-empty, the stored
				// reasons; otherwise the generic thread dump reason is used.
				Set<String> reasons = getTDProblemTags(ftResponse);
				
				if(!M3ActionsManager.isActionTakenRecently(storeMan, m3ActionsHistoryStoragePath, processId, currentTime, reasons)) {

					if(isProblemsExistsInTD(ftResponse, hideRules, appNames.get(processId))) {
						actions.add(M3ActionType.CAPTURE.getCommand() + processId);

						if(reasons.isEmpty()) {
							if(tags.get(processId) == null) {
								tags.put(processId, new TreeSet<>());
							}

							tags.get(processId).add(M3ActionReasons.THREAD_DUMP.getReason());

						} else {
							if(tags.get(processId) == null) {
								tags.put(processId, new TreeSet<>());
							}

							tags.get(processId).addAll(reasons);
						}
					}
				} 
			}
		} catch(Exception ex) {
			s_logger.error("Failed to processTD(): " + ExceptionUtil.getDetails(ex));
		}
	}

	protected static void processAppLogs(StoreMan storeMan, HttpServletRequest request,
			  StringBuilder storagePath,
			  String m3ActionsHistoryStoragePath, Set<String> actions, Map<String, Set<String>> tags, Calendar currentTime,
						   Map<String, String> appNames) {
		try {
			// Filled by the recursive listing with every file under the logs directory, in nested
			// folders too.
			List<String> applogPaths = new ArrayList<>();
			storeMan.getStorageHandler().listFilesRecursively(storagePath.append("logs").append(storeMan.separator()).toString(),
					applogPaths);

			for(String applogPath : applogPaths) {
				String processId = extractProcessId(storeMan, applogPath);

				List<String> contents = storeMan.read(applogPath);

				Set<String> appLogReasons = new TreeSet<>();

				// The rule settings are reloaded for each log file.
				Capture360Data capture360Data = LogErrorRuleSettings.loadSettings().getCapture360Data();
				// The rule engine both reports whether errors were found and fills appLogReasons,
				// which then serve as the recent-action key and the tags.
				boolean isErrorsFound = ErrorRuleEngine.isErrorsFound(contents, capture360Data, appNames.get(processId), appLogReasons);

				if(!M3ActionsManager.isActionTakenRecently(storeMan, m3ActionsHistoryStoragePath, processId,
						currentTime, appLogReasons)) {

					if(isErrorsFound) {
						actions.add(M3ActionType.CAPTURE.getCommand() + processId);

						if(tags.get(processId) == null) {
							tags.put(processId, new TreeSet<>());
						}

						tags.get(processId).addAll(appLogReasons);
					}
				}
			}
		} catch(Exception ex) {
			s_logger.error("Failed to processAppLogs: " + ExceptionUtil.getDetails(ex));
		}
	
	}
	
	public static Set<String> getTDProblemTags(FastThreadJSONResponse ftResponse) {
		// Collects the distinct non-empty tags from the top-level problems and from each thread
		// dump report's problems.
		Set<String> tags = new HashSet<>();
		
		try {
			
			if(ftResponse.getProblem() != null) {
			
				ftResponse.getProblem().stream().filter(problem -> StringUtil.isValid(problem.getTag())).forEach(problem -> tags.add(problem.getTag()));
				
			}
			
			// A null report list throws here, and the catch returns only the tags already
			// collected from the top-level problems.
			for(ThreadDumpReport tdReport : ftResponse.getThreadDumpReport()) {
				
				for(Problem problem : tdReport.getProblem()) {
					
					if(StringUtil.isValid(problem.getTag())) {
						tags.add(problem.getTag());
					}
				}
				
			}
			
		} catch(Exception ex) {
			s_logger.error("Failed to getTDProblemTags: " + ExceptionUtil.getDetails(ex));
		}
		
		return tags;
	}

	protected static Boolean isProblemsExistsInTD(FastThreadJSONResponse ftResponse, DiscardSettings hideRules, String appName) {
		// Top-level problems, when present, decide alone; otherwise only the first report with a
		// non-empty problem list is examined and the later ones are not.
		if(ftResponse.getProblem() != null && ftResponse.getProblem().size() > 0) {
			return isSevereorFatalProblemsExists(ftResponse.getProblem(), hideRules, appName);
		} else if(ftResponse.getThreadDumpReport() != null) {
			for(ThreadDumpReport threadDump : ftResponse.getThreadDumpReport()) {
				if(threadDump.getProblem() != null && threadDump.getProblem().size() > 0) {
					return isSevereorFatalProblemsExists(threadDump.getProblem(), hideRules, appName);
				}
			}
		}
		return Boolean.FALSE;
	}

	/**
	 * Returns true if any severe or fatal problem is not discarded by the hide rules
	 */
	private static boolean isSevereorFatalProblemsExists(List<Problem> problems, DiscardSettings hideRules, String appName) {



		// Problems at other levels are ignored however many there are.
		for(Problem problem: problems) {
			if(problem.getLevel() == ProblemLevel.SEVERE || problem.getLevel() == ProblemLevel.FATAL) {
				if(DiscardEngine.canDisplayError(problem.getDescription(), hideRules, appName)) {
					return Boolean.TRUE;
				}
			}
		}

		return false;
	}
	
	/**
	*  Function which will extract the id (the part before the first '-') from filename.
	* * Example: 807-20221214-1446-039-ftd.txt-fastthread.json (returns 807)
	*/
	public static String extractProcessId(StoreMan storeMan, String filePath) {
		try {
			// A path without a separator leaves fileName null, and a name without "-" makes
			// substring fail; both end in NOT_AVAILABLE, which the callers then use as the pid.
			int index = filePath.lastIndexOf(storeMan.separator());
			String fileName = null;
			if(index != -1) {
				fileName = filePath.substring(index+1);
			}
			return fileName.substring(0, fileName.indexOf("-"));
		} catch(Exception ex) {
			s_logger.error("Failed to extract process Id: " + ExceptionUtil.getDetails(ex));
		}

		return NOT_AVAILABLE;
	}

	/**
	 * Extract process id from the rca report
	 *
	 * @param header
	 * * Example: Device level error: Process Id: 19750000<br/>:<br/>jtop, musb-hdrc.0 total utilization is 146% <br/>is very high
	 */
	public static String extractProcessIdFromHeader(String header) {
		try {

			// The last "Process Id:" label is used when the header holds several.
			int index = header.lastIndexOf("Process Id:");

			String processIdAfterString = null;

			if(index == -1)
				return NOT_AVAILABLE;

			processIdAfterString = header.substring(index + RCAReportItemFactoryYC.PROCESS_ID_LEN);
			// The id runs up to the first "<" after the label; a header without one throws and
			// yields NOT_AVAILABLE.
			return processIdAfterString.substring(0, processIdAfterString.indexOf(MARKUP_START));

		} catch(Exception ex) {
			s_logger.error("Failed to extract process Id: " + ExceptionUtil.getDetails(ex));
		}

		return NOT_AVAILABLE;
	}
	
	private static String buildM3FinResponse(Set<String> actions, Map<String, Set<String>> tags,
			Set<String> timeStamps) {
		
		M3FinResponse response = new M3FinResponse();
		response.setActions(actions);
		response.setTags(buildTagsByPID(tags));
		response.setTimestamps(timeStamps);
		
		// Actions, tags and timestamps are serialized together as one JSON object.
		return new Gson().toJson(response);
	}
	
	/**
	 * tags = {7687-[Heap Space, Metaspace]} and {7686-[Heap Space, Classloading Issue]}
	 * Return ["7686-[Heap Space$Classloading Issue]", "7687-[Heap Space$Metaspace]"]
	 */
	public static Set<String> buildTagsByPID(Map<String, Set<String>> tags) {
		Set<String> tagsByPID = new TreeSet<>();
		try {
			for(Map.Entry<String, Set<String>> tag : tags.entrySet()) {
				StringBuilder builder = new StringBuilder();
				// Set.toString gives "[a, b]" and each ", " becomes "$", so a tag that itself
				// contains ", " is split as well. The replacement is written as "\\$" because a
				// bare "$" in a replaceAll replacement is read as a group reference.
				builder.append(tag.getKey()).append("-").append(tag.getValue().toString().replaceAll(", ", "\\$")); 
				tagsByPID.add(builder.toString());
			}
		} catch(Exception ex) {
			s_logger.error("Failed to buildTagsByPID: " + ExceptionUtil.getDetails(ex));
		}
		
		return tagsByPID;
	}
	
	/**
	 * Returns one timestamp per action, in HH-mm-ss time form, each one second after the previous.
	 * Example: two actions at 10:15:30 give "T10-15-30" and "T10-15-31". Since the values come
	 * from a HashSet, no timestamp is tied to a particular action.
	 */
	public static Set<String> buildTimeStamps(Set<String> actions, Calendar currentTime) {
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss");
		Set<String> timeStamps = new HashSet<>();
		if(actions == null || actions.size() == 0) {
			return timeStamps;
		}
		
		for(String action : actions) {
			timeStamps.add(format.format(currentTime.getTime()));
			// This advances the caller's Calendar, which is why doProcess builds the timestamps
			// only after every recent-action check.
			currentTime.add(Calendar.SECOND, 1);
		}
		return timeStamps;
	}
}
