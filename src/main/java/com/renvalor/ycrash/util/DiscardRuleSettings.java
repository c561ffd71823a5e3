package com.renvalor.ycrash.util;

import com.google.gson.Gson;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.FileUtil;
import com.renvalor.util.StringUtil;
import com.renvalor.ycrash.entity.discard.DiscardSettings;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Loads the rules that hide findings of the root-cause report from the data root's
 * discard-engine.json, as
 * {"globalSettings":[{"matchPattern":"...","matchCriteria":"NONE"}],"appSettings":[{"appName":"...","patterns":[...]}]}.
 * Read on each call, so edits apply to the next report.
 */
public class DiscardRuleSettings {
	private static final Logger s_logger = LogManager.getLogger(DiscardRuleSettings.class);

	public static final String DISCARD_SETTINGS_JSON = "discard-engine.json";

	/**
	 * Null when there is no settings file or it can't be read: then every finding is shown.
	 */
	public static DiscardSettings loadSettings() {
		try {
			String json = FileUtil.loadPropertiesBF(DISCARD_SETTINGS_JSON);
			if (StringUtil.isValid(json)) {
				return new Gson().fromJson(json, DiscardSettings.class);
			}
		} catch (Exception e) {
			s_logger.error("Failed to load the discard settings: " + ExceptionUtil.getDetails(e));
		}
		return null;
	}
}
