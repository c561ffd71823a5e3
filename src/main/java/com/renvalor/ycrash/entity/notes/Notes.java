package com.renvalor.ycrash.entity.notes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An incident's notes file: lines of key=value, such as "tags=prod,db".
 */
public class Notes {
	private final Map<String, String> values = new HashMap<>();

	public Notes(List<String> lines) {
		for (String line : lines) {
			int index = line.indexOf('=');
			if (index > 0) {
				values.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
			}
		}
	}

	/**
	 * The comma-separated tags, or null when the notes hold none.
	 */
	public String getTags() {
		return values.get("tags");
	}

	/**
	 * The CPU percentage noted for the incident's process (key CPU); null when not noted.
	 */
	public Float getCPU() {
		return toFloat(values.get("CPU"));
	}

	/**
	 * The memory noted for the incident's process (key memory); null when not noted.
	 */
	public Float getMemory() {
		return toFloat(values.get("memory"));
	}

	private static Float toFloat(String value) {
		try {
			return value != null ? Float.valueOf(value) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
