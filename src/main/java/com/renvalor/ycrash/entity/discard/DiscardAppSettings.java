package com.renvalor.ycrash.entity.discard;

import java.util.List;

/**
 * The hide rules of one application; for that application they replace the global rules.
 */
public class DiscardAppSettings {
	private String appName;
	private List<DiscardRule> patterns;

	public String getAppName() {
		return appName;
	}

	public List<DiscardRule> getPatterns() {
		return patterns;
	}
}
