package com.renvalor.ycrash.entity.discard;

import java.util.List;

/**
 * The content of the discard settings file: the rules for every application, and the rules of
 * single applications.
 */
public class DiscardSettings {
	private List<DiscardRule> globalSettings;
	private List<DiscardAppSettings> appSettings;

	public List<DiscardRule> getGlobalSettings() {
		return globalSettings;
	}

	public List<DiscardAppSettings> getAppSettings() {
		return appSettings;
	}
}
