/*
 * Checks that DiscardRuleSettings loads global and per-application discard patterns from a JSON
 * file in the data root. Each pattern has an optional match criteria. The loader gives null when
 * the file is missing or unreadable, and each test deletes the file afterwards.
 */
package com.renvalor.ycrash.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.renvalor.util.FileUtil;
import com.renvalor.ycrash.entity.discard.DiscardAppSettings;
import com.renvalor.ycrash.entity.discard.DiscardSettings;

import io.cyrizo.search.MatchCriteria;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DiscardRuleSettingsTest {

	/**
	 * This is the real settings file in the data root, so the tests share it, and the cleanup
	 * below must run after each test.
	 */
	private final Path file = Paths.get(FileUtil.dataRoot(), DiscardRuleSettings.DISCARD_SETTINGS_JSON);

	@AfterEach
	void deleteFile() throws Exception {
		Files.deleteIfExists(file);
	}

	@Test
	void readsGlobalAndApplicationRulesFromTheDataRoot() throws Exception {
		write("{\"globalSettings\":[{\"matchPattern\":\"KERNEL_OOM_KILL\"},"
				+ "{\"matchPattern\":\"Disk usage\",\"matchCriteria\":\"CASE_SENSITIVE\"}],"
				+ "\"appSettings\":[{\"appName\":\"shop\",\"patterns\":[{\"matchPattern\":\"swap\",\"matchCriteria\":\"WHOLE_WORD\"}]}]}");

		DiscardSettings settings = DiscardRuleSettings.loadSettings();
		assertEquals("KERNEL_OOM_KILL", settings.getGlobalSettings().get(0).getMatchPattern());
		// A pattern without matchCriteria keeps a null criteria.
		assertNull(settings.getGlobalSettings().get(0).getMatchCriteria());
		assertEquals(MatchCriteria.CASE_SENSITIVE, settings.getGlobalSettings().get(1).getMatchCriteria());
		DiscardAppSettings app = settings.getAppSettings().get(0);
		assertEquals("shop", app.getAppName());
		assertEquals(MatchCriteria.WHOLE_WORD, app.getPatterns().get(0).getMatchCriteria());
	}

	@Test
	void noRulesWithoutAReadableFile() throws Exception {
		// No file gives null.
		assertNull(DiscardRuleSettings.loadSettings());
		// Cut-off JSON also gives null rather than an exception.
		write("{\"globalSettings\":[{\"matchPattern\":");
		assertNull(DiscardRuleSettings.loadSettings());
	}

	private void write(String json) throws Exception {
		// Creates the data root first, in case it does not exist yet.
		Files.createDirectories(file.getParent());
		Files.writeString(file, json);
	}
}
