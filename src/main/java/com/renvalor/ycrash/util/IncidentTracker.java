package com.renvalor.ycrash.util;

import com.renvalor.ycrash.storage.StoreMan;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A month's analysis counts, kept in the month's incident-tracker file as key=value lines:
 * IC (analyses in all), JC (JVM captures), DC (device captures), GC (GC logs), TD (thread dumps),
 * HD (heap dumps) and AL (application logs). A count the file lacks is 0.
 */
public class IncidentTracker {
	private final Map<String, Integer> counts = new HashMap<>();

	public static IncidentTracker getIC(HttpServletRequest request, String path) {
		IncidentTracker tracker = new IncidentTracker();
		StoreMan storeMan = StoreMan.getInstance(request);
		if (storeMan.doesFileExist(path)) {
			for (String line : storeMan.read(path)) {
				String[] keyValue = line.split("=", 2);
				if (keyValue.length == 2) {
					tracker.counts.put(keyValue[0].trim(), Integer.parseInt(keyValue[1].trim()));
				}
			}
		}
		return tracker;
	}

	public int getIC() {
		return counts.getOrDefault("IC", 0);
	}

	public int getJC() {
		return counts.getOrDefault("JC", 0);
	}

	public int getDC() {
		return counts.getOrDefault("DC", 0);
	}

	public int getGC() {
		return counts.getOrDefault("GC", 0);
	}

	public int getTD() {
		return counts.getOrDefault("TD", 0);
	}

	public int getHD() {
		return counts.getOrDefault("HD", 0);
	}

	public int getAL() {
		return counts.getOrDefault("AL", 0);
	}
}
