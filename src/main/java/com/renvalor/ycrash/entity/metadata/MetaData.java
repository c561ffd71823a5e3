package com.renvalor.ycrash.entity.metadata;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An incident's metadata file, as the agent sends it: lines of key=value with the keys hostName,
 * processId, appName, javaVersion, whoami, osVersion, cpuCount, timeStamp (yyyy-MM-dd'T'HH-mm-ss)
 * and timeZone. Missing keys give null (cpuCount 0).
 */
public class MetaData {
	private final Map<String, String> values = new HashMap<>();

	public MetaData(List<String> lines) {
		for (String line : lines) {
			int index = line.indexOf('=');
			if (index > 0) {
				values.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
			}
		}
	}

	public String getHostName() {
		return values.get("hostName");
	}

	public String getProcessId() {
		return values.get("processId");
	}

	public String getAppName() {
		return values.get("appName");
	}

	public String getJavaVersion() {
		return values.get("javaVersion");
	}

	public String getWhoami() {
		return values.get("whoami");
	}

	public String getOSVersion() {
		return values.get("osVersion");
	}

	/**
	 * The machine's CPU cores; 0 when not given or not a number.
	 */
	public int getCpuCount() {
		try {
			return Integer.parseInt(values.get("cpuCount"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getTimeStamp() {
		return values.get("timeStamp");
	}

	public String getTimeZone() {
		return values.get("timeZone");
	}
}
