/*
 * Checks how Threshold values are looked up, and the device error flag read by CacheYCThreshold.
 * Both come from a JSON settings file under the data root. Per-application settings win over
 * global ones, and global ones over built-in defaults. The file is deleted after each test so that
 * the next starts with none.
 */
package com.renvalor.entity.threshold;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.framework.cache.CacheYCThreshold;
import com.renvalor.util.FileUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class ThresholdTest {

	/**
	 * This is the path the lookups read. The test writes the file here and deletes it after each
	 * run.
	 */
	private final Path file = Paths.get(FileUtil.dataRoot(), CacheYCThreshold.THRESHOLD_SETTINGS_JSON);
	private final MockHttpServletRequest request = new MockHttpServletRequest();

	@AfterEach
	void deleteFile() throws Exception {
		Files.deleteIfExists(file);
	}

	@Test
	void applicationSettingsOverGlobalSettingsOverDefaults() throws Exception {
		// With no file, the built-in CPU default of 80 applies.
		assertEquals(80f, Threshold.CPU_PERCENTAGE.value("shop", request));
		assertFalse(CacheYCThreshold.isDeviceGenericErrorEnabled(request));

		Files.createDirectories(file.getParent());
		// The app entry is named "Shop" but is looked up as "shop", so app names match regardless
		// of case.
		Files.writeString(file, "{\"deviceGenericErrorEnabled\":true,\"globalSettings\":{\"CPU_PERCENTAGE\":70},"
				+ "\"appSettings\":[{\"appName\":\"Shop\",\"thresholds\":{\"CPU_PERCENTAGE\":90,\"MEMORY_PERCENTAGE\":60}}]}");
		assertEquals(90f, Threshold.CPU_PERCENTAGE.value("shop", request));
		assertEquals(60f, Threshold.MEMORY_PERCENTAGE.value("shop", request));
		// "billing" has no app entry, so the global 70 applies.
		assertEquals(70f, Threshold.CPU_PERCENTAGE.value("billing", request));
		// With a null app and no global MEMORY_PERCENTAGE, the default 80 applies.
		assertEquals(80f, Threshold.MEMORY_PERCENTAGE.value(null, request));
		assertTrue(CacheYCThreshold.isDeviceGenericErrorEnabled(request));

		// An unreadable file counts as no settings.
		Files.writeString(file, "{\"globalSettings\":");
		// The file is truncated JSON, so every value falls back to its default: 50 here, and the
		// device flag is false again.
		assertEquals(50f, Threshold.THREAD_CONSISTENT_CPU_PERCENTAGE.value("shop", request));
		assertFalse(CacheYCThreshold.isDeviceGenericErrorEnabled(request));
	}
}
