/*
 * Checks how LogErrorRuleSettings.loadSettings builds its rule list. It reads the JSON file under
 * FileUtil.dataRoot(), or the same file name in the storage bucket once the bucket property is
 * set, and always appends the resident rules after the configured ones. The loaded settings stay
 * in static fields, so reset deletes the local file, clears the property and clears those fields
 * after each test. The next test then loads afresh.
 */
package io.cyrizo.errorrule;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvalor.util.FileUtil;
import com.renvalor.util.StorageConfigurations;

import io.cyrizo.entity.rule.LogErrorRule;
import io.cyrizo.search.MatchCriteria;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogErrorRuleSettingsTest {

	// One rule of its own, and one that repeats a resident rule.
	private static final String SETTINGS = "{\"capture360Data\":{\"globalSettings\":["
			+ "{\"matchPatterns\":[\"Connection refused\"],\"matchCriteria\":\"WHOLE_WORD\"},"
			+ "{\"matchPatterns\":[\"Too many open files\"],\"matchCriteria\":\"NONE\"}]}}";

	/**
	 * The file read when no storage bucket is configured; both tests write it.
	 */
	private final Path localFile = Paths.get(FileUtil.dataRoot(), LogErrorRuleSettings.LOG_ERROR_DETECTION_JSON);

	@AfterEach
	void reset() throws Exception {
		Files.deleteIfExists(localFile);
		System.clearProperty(StorageConfigurations.STORAGE_BUCKET);
		// Without clearing these, a later test would get the settings an earlier test loaded.
		LogErrorRuleSettings.isIntComplete = false;
		LogErrorRuleSettings.s_logErrorSettings = null;
	}

	@Test
	void readsTheDataRootFileAndKeepsTheResidentRules() throws Exception {
		Files.createDirectories(localFile.getParent());
		Files.writeString(localFile, SETTINGS);

		// Configured rules first, then the resident ones not among them.
		List<LogErrorRule> expected = Arrays.asList(rule("Connection refused", MatchCriteria.WHOLE_WORD),
				rule("Too many open files", MatchCriteria.NONE), rule("StackOverFlowError", MatchCriteria.NONE),
				rule("OutOfMemoryError", MatchCriteria.NONE),
				rule("is blocked because of many connection errors", MatchCriteria.NONE),
				rule("Too many connections", MatchCriteria.NONE));
		assertEquals(expected, LogErrorRuleSettings.loadSettings().getCapture360Data().getGlobalSettings());
		// Loaded once: later calls give the same settings.
		assertEquals(expected, LogErrorRuleSettings.loadSettings().getCapture360Data().getGlobalSettings());
	}

	@Test
	void configuredStorageIsReadInsteadOfTheLocalFile(@TempDir Path bucket) throws Exception {
		Files.createDirectories(localFile.getParent());
		Files.writeString(localFile, SETTINGS);
		Files.writeString(bucket.resolve(LogErrorRuleSettings.LOG_ERROR_DETECTION_JSON),
				"{\"capture360Data\":{\"globalSettings\":[{\"matchPatterns\":[\"Deadlock\"]}]}}");
		System.setProperty(StorageConfigurations.STORAGE_BUCKET, bucket.toString());

		List<LogErrorRule> rules = LogErrorRuleSettings.loadSettings().getCapture360Data().getGlobalSettings();
		assertEquals(rule("Deadlock", null), rules.get(0));
		// The bucket's rule fully replaces the local file's rules, and only the resident rules
		// follow it.
		assertEquals(LogErrorRuleSettings.getResidentLogErrors(), rules.subList(1, rules.size()));
	}

	/**
	 * Builds a one-pattern rule; the list comparisons depend on LogErrorRule equality.
	 */
	private static LogErrorRule rule(String pattern, MatchCriteria matchCriteria) {
		return new LogErrorRule(Arrays.asList(pattern), matchCriteria);
	}
}
