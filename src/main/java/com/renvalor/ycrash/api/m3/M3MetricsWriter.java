package com.renvalor.ycrash.api.m3;

import com.renvalor.common.entity.OSType;
import com.renvalor.diamondgc.api.pojo.GCEasyJSONResponse;
import com.renvalor.fastthread.api.pojo.FastThreadJSONResponse;
import com.renvalor.util.CloudUtil;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.StringUtil;
import com.renvalor.ycrash.entity.Workflow;
import com.renvalor.ycrash.storage.StoreMan;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps the figures of each M3 packet, at the packet's time (parameter ts,
 * yyyy-MM-dd'T'HH-mm-ss):
 * <ul>
 * <li>a process's top history, m3-&lt;pid&gt;-macro-top.txt in the device's top folder: the line
 * "Date:&lt;yyyy-MM-dd&gt;", then "HH-mm-ss=CPU:&lt;cpu&gt;;MEM:&lt;memory&gt;" records of that day;
 * started anew on a new day. M3FinServlet checks its last records against the thresholds.</li>
 * <li>an application's metrics, one file per JVM and day (see M3MetricsReader): the OS type,
 * "timezoneID:&lt;id&gt;", then records "&lt;ts&gt;=MEM:..", "&lt;ts&gt;=TP:..;PT:..;CR:.." (GC throughput %,
 * average pause ms, creation rate KB/sec) and "&lt;ts&gt;=TD:.." (thread dump problems).</li>
 * </ul>
 */
public class M3MetricsWriter {
	private static final Logger s_logger = LogManager.getLogger(M3MetricsWriter.class);

	public static final String TOP_HISTORY_PREFIX = "m3-";
	public static final String TOP_HISTORY_SUFFIX = "-macro-top.txt";

	public static void writeTopMetrics(HttpServletRequest request, double cpu, double memory, Long pid,
			String appName, OSType osType) {
		try {
			StoreMan storeMan = StoreMan.getInstance(request);
			String[] dateTime = timeStamp(request).split("T");
			String topHistoryPath = storeMan.computeStorageDir(request, Workflow.M3, false, true)
					+ TOP_HISTORY_PREFIX + pid + TOP_HISTORY_SUFFIX;
			String dateLine = "Date:" + dateTime[0];
			if (!storeMan.doesFileExist(topHistoryPath) || !storeMan.read(topHistoryPath).get(0).equals(dateLine)) {
				storeMan.create(topHistoryPath, Arrays.asList(dateLine));
			}
			storeMan.createOrAppend(topHistoryPath, Arrays.asList(dateTime[1] + "=CPU:" + cpu + ";MEM:" + memory));

			writeMetrics(storeMan, request, String.valueOf(pid), appName, osType, "MEM:" + memory);
		} catch (Exception e) {
			s_logger.error("Failed to write the top metrics: " + ExceptionUtil.getDetails(e));
		}
	}

	public static void writeGCMetrics(HttpServletRequest request, GCEasyJSONResponse gcResponse, String pid,
			String appName) {
		try {
			Float throughput = gcResponse.getThroughputPercentage();
			Float pauseTime = gcResponse.getGcKPI() != null ? gcResponse.getGcKPI().getAveragePauseTime() : null;
			Long creationRate = gcResponse.getGcStatistics() != null
					? toKB(gcResponse.getGcStatistics().getAvgAllocationRate())
					: null;
			writeMetrics(StoreMan.getInstance(request), request, pid, appName, null,
					"TP:" + throughput + ";PT:" + pauseTime + ";CR:" + creationRate);
		} catch (Exception e) {
			s_logger.error("Failed to write the GC metrics: " + ExceptionUtil.getDetails(e));
		}
	}

	public static void writeTDMetrics(HttpServletRequest request, FastThreadJSONResponse ftResponse, String pid,
			String appName) {
		try {
			int problems = ftResponse.getProblem() != null ? ftResponse.getProblem().size() : 0;
			writeMetrics(StoreMan.getInstance(request), request, pid, appName, null, "TD:" + problems);
		} catch (Exception e) {
			s_logger.error("Failed to write the thread dump metrics: " + ExceptionUtil.getDetails(e));
		}
	}

	/**
	 * Appends one record to the JVM's metrics file of the day, creating it with its header (the OS
	 * type, LINUX when not known, and the request's timezone parameter or the server's zone).
	 * Nothing is written without a usable application, device and process name.
	 */
	private static void writeMetrics(StoreMan storeMan, HttpServletRequest request, String pid, String appName,
			OSType osType, String values) {
		String appDir = M3MetricsReader.safeName(appName);
		String device = M3MetricsReader.safeName(request.getParameter("de"));
		String process = M3MetricsReader.safeName(pid);
		if (appDir == null || device == null || process == null) {
			return;
		}
		String timeStamp = timeStamp(request);
		String path = M3MetricsReader.metricsRootDir(storeMan, CloudUtil.getOrg(request)) + storeMan.separator() + appDir + storeMan.separator()
				+ timeStamp.split("T")[0] + storeMan.separator() + device + "-" + process
				+ M3MetricsReader.METRICS_SUFFIX;
		if (!storeMan.doesFileExist(path)) {
			String timeZone = request.getParameter("timezone");
			storeMan.create(path, Arrays.asList((osType != null ? osType : OSType.LINUX).name(), "timezoneID:"
					+ (StringUtil.isValid(timeZone) ? timeZone : TimeZone.getDefault().getID())));
		}
		storeMan.createOrAppend(path, Arrays.asList(timeStamp + "=" + values));
	}

	/**
	 * The packet's time; it must be a valid yyyy-MM-dd'T'HH-mm-ss.
	 */
	private static String timeStamp(HttpServletRequest request) {
		String timeStamp = request.getParameter("ts");
		LocalDateTime.parse(timeStamp, StoreMan.TS_FORMAT);
		return timeStamp;
	}

	private static final List<String> UNITS = Arrays.asList("kb", "mb", "gb", "tb");

	/**
	 * A rate such as "12.5 mb/sec" in KB; null when it is not given that way.
	 */
	private static Long toKB(String rate) {
		if (!StringUtil.isValid(rate)) {
			return null;
		}
		String[] parts = rate.trim().split("[\\s/]+");
		int unit = parts.length > 1 ? UNITS.indexOf(parts[1].toLowerCase()) : -1;
		if (unit < 0) {
			return null;
		}
		return (long) (Double.parseDouble(parts[0]) * Math.pow(1024, unit));
	}
}
