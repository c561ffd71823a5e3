package com.renvalor.ycrash.parser;

import java.util.List;

import com.renvalor.ycrash.entity.KernelData;

/**
 * Reads the kernel parameters captured with "sysctl -a": "name = value" lines (Linux) or
 * "name: value" lines (Mac), split at the first separator, as names hold neither. Lines with no
 * separator, or with no name before it, and sysctl's own messages ("sysctl: permission denied on
 * key ...") are skipped.
 */
public class KernelParser {

	public static KernelData parse(List<String> content) {
		KernelData data = new KernelData();
		for (String line : content) {
			if (line.startsWith("sysctl:")) {
				continue;
			}
			int index = firstIndex(line.indexOf('='), line.indexOf(':'));
			if (index < 0 || line.substring(0, index).trim().isEmpty()) {
				continue;
			}
			data.getParameters().put(line.substring(0, index).trim(), line.substring(index + 1).trim());
		}
		return data;
	}

	private static int firstIndex(int a, int b) {
		return a < 0 ? b : (b < 0 ? a : Math.min(a, b));
	}
}
