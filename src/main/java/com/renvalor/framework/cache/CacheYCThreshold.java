package com.renvalor.framework.cache;

import com.google.gson.Gson;
import com.renvalor.entity.threshold.Threshold;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.FileUtil;
import com.renvalor.util.StringUtil;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The threshold settings of the data root's threshold-settings.json, as
 * {"deviceGenericErrorEnabled":true,"globalSettings":{"CPU_PERCENTAGE":70},
 * "appSettings":[{"appName":"shop","thresholds":{"CPU_PERCENTAGE":90}}]}, keyed by Threshold
 * names. The parsed settings are kept until the file's text changes. One file serves every org.
 */
public class CacheYCThreshold {
	private static final Logger s_logger = LogManager.getLogger(CacheYCThreshold.class);

	public static final String THRESHOLD_SETTINGS_JSON = "threshold-settings.json";

	private static String s_json;
	private static ThresholdSettings s_settings = new ThresholdSettings();

	/**
	 * Whether device-level findings of the M3 top analysis lead to captures; off unless set.
	 */
	public static Boolean isDeviceGenericErrorEnabled(HttpServletRequest request) {
		return settings().deviceGenericErrorEnabled;
	}

	/**
	 * The value set for the application (name ignoring case), else the global one; null when
	 * neither is set.
	 */
	public static Float getThreshold(Threshold threshold, String appName, HttpServletRequest request) {
		ThresholdSettings settings = settings();
		if (settings.appSettings != null && appName != null) {
			for (AppThresholds app : settings.appSettings) {
				if (appName.equalsIgnoreCase(app.appName) && app.thresholds != null
						&& app.thresholds.get(threshold.name()) != null) {
					return app.thresholds.get(threshold.name());
				}
			}
		}
		return settings.globalSettings != null ? settings.globalSettings.get(threshold.name()) : null;
	}

	private static synchronized ThresholdSettings settings() {
		String json = FileUtil.loadPropertiesBF(THRESHOLD_SETTINGS_JSON);
		if (!Objects.equals(json, s_json)) {
			ThresholdSettings settings = null;
			try {
				settings = StringUtil.isValid(json) ? new Gson().fromJson(json, ThresholdSettings.class) : null;
			} catch (Exception e) {
				s_logger.error("Failed to parse " + THRESHOLD_SETTINGS_JSON + ": " + ExceptionUtil.getDetails(e));
			}
			s_settings = settings != null ? settings : new ThresholdSettings();
			s_json = json;
		}
		return s_settings;
	}

	private static class ThresholdSettings {
		private boolean deviceGenericErrorEnabled;
		private Map<String, Float> globalSettings;
		private List<AppThresholds> appSettings;
	}

	private static class AppThresholds {
		private String appName;
		private Map<String, Float> thresholds;
	}
}
