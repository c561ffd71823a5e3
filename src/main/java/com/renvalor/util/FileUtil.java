package com.renvalor.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Files under the data root: the folder named by the setting data.root, under which local storage,
 * uploads and config files live.
 */
public class FileUtil {
	private static final Logger s_logger = LogManager.getLogger(FileUtil.class);

	public static final String DATA_ROOT = "data.root";
	public static final String DEFAULT_DATA_ROOT = "./data";

	public static String dataRoot() {
		return System.getProperty(DATA_ROOT, DEFAULT_DATA_ROOT);
	}

	/**
	 * The whole text of the named config file in the data root, or null when there is no such file.
	 */
	public static String loadPropertiesBF(String fileName) {
		File file = new File(dataRoot(), fileName);
		if (!file.isFile()) {
			return null;
		}
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			s_logger.error("Failed to load " + file + ": " + ExceptionUtil.getDetails(e));
		}
		return null;
	}
}
