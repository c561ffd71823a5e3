package io.cyrizo.entity.rule;

import java.util.List;

/**
 * The log error rules that apply to every application.
 */
public class Capture360Data {
	private List<LogErrorRule> globalSettings;

	public List<LogErrorRule> getGlobalSettings() {
		return globalSettings;
	}

	public void setGlobalSettings(List<LogErrorRule> globalSettings) {
		this.globalSettings = globalSettings;
	}
}
