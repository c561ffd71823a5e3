package com.renvalor.ycrash.api.m3;

import com.renvalor.common.entity.OSType;
import com.renvalor.diamondgc.reporter.BytesFormatter;
import com.renvalor.entity.Org;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.StringUtil;
import com.renvalor.ycrash.storage.StoreMan;

import java.io.File;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the applications' M3 metrics files that M3MetricsWriter keeps:
 * &lt;m3RootDir&gt;/&lt;OU&gt;/metrics/&lt;app&gt;/&lt;yyyy-MM-dd&gt;/&lt;device&gt;-&lt;pid&gt;-m3-metrics.txt, each
 * the OS type, "timezoneID:&lt;id&gt;", then records "&lt;yyyy-MM-dd'T'HH-mm-ss&gt;=NAME:value;NAME:value".
 */
public class M3MetricsReader {
	private static final Logger s_logger = LogManager.getLogger(M3MetricsReader.class);

	public static final String METRICS_SUFFIX = "-m3-metrics.txt";

	private static final double BYTES_PER_MB = 1024 * 1024;

	public static String metricsRootDir(StoreMan storeMan, Org org) {
		return storeMan.m3RootDir() + storeMan.separator() + storeMan.defaultOU(org)
				+ storeMan.separator() + "metrics";
	}

	/**
	 * A name (of an application or device) as it is used in metrics paths: characters other than
	 * letters, digits, '.', '_' and '-' replaced by '_'; null for a name that can't be one.
	 */
	public static String safeName(String name) {
		if (!StringUtil.isValid(name)) {
			return null;
		}
		String safeName = name.trim().replaceAll("[^\\w.-]", "_");
		return safeName.matches("\\.+") ? null : safeName;
	}

	/**
	 * The metrics files of each application (in the order of its folder name) from startDate to
	 * endDate (yyyy-MM-dd); an application with no files in those days has an empty list.
	 */
	public static Map<String, List<String>> getThroughPutByApp(Org org, String startDate, String endDate) {
		StoreMan storeMan = new StoreMan(org);
		String root = metricsRootDir(storeMan, org);
		Map<String, List<String>> pathsByApp = new LinkedHashMap<>();
		for (String app : storeMan.listFolders(root)) {
			List<String> paths = new ArrayList<>();
			String appDir = root + storeMan.separator() + app;
			for (String date : storeMan.listFolders(appDir)) {
				if (date.compareTo(startDate) >= 0 && date.compareTo(endDate) <= 0) {
					paths.addAll(storeMan.filterFiles(appDir + storeMan.separator() + date, METRICS_SUFFIX));
				}
			}
			pathsByApp.put(app, paths);
		}
		return pathsByApp;
	}

	/**
	 * The lines of each metrics file, keyed by its path. Paths outside the M3 folder, and files
	 * that do not exist, are left out.
	 */
	public static List<Map<String, List<String>>> buildMetrics(StoreMan storeMan, List<String> filePaths) {
		List<Map<String, List<String>>> metrics = new ArrayList<>();
		String m3Root = new File(storeMan.m3RootDir()).getAbsoluteFile().toPath().normalize().toString();
		for (String filePath : filePaths) {
			String path = filePath.trim();
			if (path.isEmpty()
					|| !new File(path).getAbsoluteFile().toPath().normalize().startsWith(m3Root)
					|| !storeMan.doesFileExist(path)) {
				continue;
			}
			Map<String, List<String>> fileMetrics = new LinkedHashMap<>();
			fileMetrics.put(path, storeMan.read(path));
			metrics.add(fileMetrics);
		}
		return metrics;
	}

	/**
	 * The records from start to end (yyyy-MM-dd'T'HH-mm-ss, both included) after the OS type line
	 * of their file; empty when no record is in that time.
	 */
	public static List<String> filterMetrics(Map<String, List<String>> metrics, String start, String end) {
		List<String> filtered = new ArrayList<>();
		for (List<String> lines : metrics.values()) {
			List<String> records = new ArrayList<>();
			for (String line : lines) {
				int index = line.indexOf('=');
				if (index < 0) {
					continue;
				}
				String key = line.substring(0, index);
				if (key.compareTo(start) >= 0 && key.compareTo(end) <= 0) {
					records.add(line);
				}
			}
			if (!records.isEmpty()) {
				filtered.add(lines.get(0));
				filtered.addAll(records);
			}
		}
		return filtered;
	}

	/**
	 * Chart points {x: epoch ms, y: value} of "key=value" lines (key yyyy-MM-dd'T'HH-mm-ss in the
	 * server's zone). Memory is a percentage on Linux; other systems give bytes, shown in MB.
	 */
	public static JSONArray buildJSONArray(List<String> values, String osType) {
		return toPoints(values, !OSType.LINUX.name().equals(osType));
	}

	/**
	 * The chart points of buildJSONArray as JSON text; isBytes when the values are bytes.
	 */
	public static String buildJSON(List<String> values, boolean isBytes) {
		return toPoints(values, isBytes).toString();
	}

	/**
	 * The unit the largest of the values (KB, as "key=value" or bare) is best shown in.
	 */
	public static BytesFormatter.Format preferredFormat(List<String> values) {
		long max = 0;
		for (String value : values) {
			try {
				max = Math.max(max, (long) Double.parseDouble(value.substring(value.indexOf('=') + 1)));
			} catch (NumberFormatException e) {
				// not a size
			}
		}
		return BytesFormatter.preferedFormat(max);
	}

	private static JSONArray toPoints(List<String> values, boolean isBytes) {
		Map<Long, Double> points = new TreeMap<>();
		for (String value : values) {
			try {
				int index = value.indexOf('=');
				long x = LocalDateTime.parse(value.substring(0, index), StoreMan.TS_FORMAT)
						.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
				double y = Double.parseDouble(value.substring(index + 1));
				points.put(x, isBytes ? y / BYTES_PER_MB : y);
			} catch (Exception e) {
				s_logger.error("Failed to read the metric " + value + ": " + ExceptionUtil.getDetails(e));
			}
		}
		JSONArray array = new JSONArray();
		for (Map.Entry<Long, Double> point : points.entrySet()) {
			array.put(new JSONObject().put("x", point.getKey()).put("y", point.getValue()));
		}
		return array;
	}
}
