/*
 * Builds the log error settings once per process: it reads a JSON document from remote storage
 * when storage is configured, otherwise from a local file, and parses it with Gson. It then merges
 * the built-in rules from ResidentLogError into the global settings of the capture data and drops
 * duplicates while keeping first-seen order. The result is cached in static fields guarded by
 * isIntComplete. The flag is set in a finally block, so only the first call does the work,
 * whatever its outcome, and later calls return whatever s_logErrorSettings holds.
 */
package io.cyrizo.errorrule;

import com.google.gson.Gson;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.FileUtil;
import com.renvalor.util.StorageConfigurations;
import com.renvalor.util.StorageReader;
import com.renvalor.util.StorageUtil;
import com.renvalor.util.StringUtil;

import io.cyrizo.entity.ResidentLogError;
import io.cyrizo.entity.rule.Capture360Data;
import io.cyrizo.entity.rule.LogErrorRule;
import io.cyrizo.entity.rule.LogErrorSettings;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LogErrorRuleSettings {
	private static final Logger s_logger = LogManager.getLogger(LogErrorRuleSettings.class);
	
	// Please do not change the file name.
	public static final String LOG_ERROR_DETECTION_JSON = "log-error-settings.json";
	
	/**
	 * Cached result of loadSettings, assigned only after the merge and de-duplication have
	 * completed.
	 */
	public static LogErrorSettings s_logErrorSettings;

	/**
	 * Any Gson failure is logged and turned into null, so loadSettings can fall back to its empty
	 * default settings instead of failing.
	 */
	public static LogErrorSettings parse(String logErrorDetectionJson) {
		try {
			return new Gson().fromJson(logErrorDetectionJson,
					LogErrorSettings.class);
		} catch (Exception e) {
			s_logger.error("Failed to parse LogErrorSettings: " + ExceptionUtil.getDetails(e));
			return null;
		}
	}
	
	/**
	 * Builds one rule per ResidentLogError constant, each with a one-pattern list and that
	 * constant's match criteria; a new mutable list is returned on every call.
	 */
	public static List<LogErrorRule> getResidentLogErrors(){
		List<LogErrorRule> logErrorRules = new ArrayList<LogErrorRule>();
		for (ResidentLogError error : ResidentLogError.values()) {
			logErrorRules.add(new LogErrorRule(Arrays.asList(error.getMatchPattern()), error.getMatchCriteria()));
		}
		return logErrorRules;
	}

	/**
	 * Once true, loadSettings returns the cached s_logErrorSettings without reading storage again.
	 */
	public static Boolean isIntComplete = false;

	public static LogErrorSettings loadSettings() {
		LogErrorSettings logErrorSettings = new LogErrorSettings();
		try {
			if (isIntComplete) {
				return s_logErrorSettings;
			}

			// Remote storage takes precedence; if the remote read yields null, the default empty
			// settings are used and the local file is not tried.
			String logErrorDetectionJson = StorageConfigurations.isStorageConfigured() ? loadFromRemoteStorage()
					: loadFromLocalStorage();
			if (StringUtil.isValid(logErrorDetectionJson)) {
				LogErrorSettings parsedSettings = parse(logErrorDetectionJson);
				// A parse failure keeps the empty LogErrorSettings created at the start, so
				// resident rules are still added below.
				if (parsedSettings != null) {
					logErrorSettings = parsedSettings;
				}
			}

			//Lets load resident log errors now...
			Capture360Data capture360Data = logErrorSettings.getCapture360Data();
			List<LogErrorRule> residentLogErrors =  getResidentLogErrors();
			// Three cases: no capture data, capture data without global rules, or existing rules,
			// to which the resident rules are appended so configured rules stay first.
			if(capture360Data == null) {
				capture360Data = new Capture360Data();
				capture360Data.setGlobalSettings(residentLogErrors);
			}
			else if(capture360Data.getGlobalSettings() == null) {
				capture360Data.setGlobalSettings(residentLogErrors);
			}
			else {
				capture360Data.getGlobalSettings().addAll(residentLogErrors);
			}
			
			//Lets remove duplicate match rules...
			List<LogErrorRule> globalSettings = capture360Data.getGlobalSettings();
			// LinkedHashSet keeps the first occurrence by LogErrorRule equality and preserves
			// order; for example, configured [A, B] plus resident [B, C] becomes [A, B, C].
			Set<LogErrorRule> removeDuplicates = new LinkedHashSet<LogErrorRule>(globalSettings);
			globalSettings = new ArrayList<LogErrorRule>(removeDuplicates);
			capture360Data.setGlobalSettings(globalSettings);
			logErrorSettings.setCapture360Data(capture360Data);
			// Assigned last, so an exception earlier in the merge leaves the cache unchanged.
			s_logErrorSettings = logErrorSettings;
		} catch (Exception e) {
			s_logger.info("Failed to get log eror setting rules." + ExceptionUtil.getDetails(e));
		} finally {
			isIntComplete = true;
		}
		// After an exception, the caller still receives the settings object as built up to the
		// point of failure.
		return logErrorSettings;
	}

	private static String loadFromLocalStorage() {
		return FileUtil.loadPropertiesBF(LOG_ERROR_DETECTION_JSON);
	}
	
	private static String loadFromRemoteStorage() {
		try {
			// Returns null without touching storage when none is configured, so the method does
			// not depend on its caller checking first.
			if (!StorageConfigurations.isStorageConfigured())
				return null;
			
			StorageReader reader = StorageUtil.getReader();
			// try-with-resources closes the stream after the whole object is read as UTF-8 text.
			try (InputStream iStream = reader.getStorageInputStream(StorageConfigurations.bucketName(),
					LOG_ERROR_DETECTION_JSON)) {

				return IOUtils.toString(iStream, StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			// Any read failure, such as a missing object or an I/O error, is logged at info level
			// and yields null.
			s_logger.info("Failed to read discard-engine.json from remote storage." + ExceptionUtil.getDetails(e));
		}
		return null;
	}
}
