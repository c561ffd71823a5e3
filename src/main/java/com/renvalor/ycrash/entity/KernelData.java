package com.renvalor.ycrash.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The kernel parameters of the device ("sysctl -a"), by name, in the order listed.
 */
public class KernelData {

	private Map<String, String> parameters = new LinkedHashMap<>();

	public Map<String, String> getParameters() {
		return parameters;
	}
}
