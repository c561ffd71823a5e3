/*
 * Writes one info-level line per call to this class's logger, with the file path as given; the two
 * methods differ only in the message text.
 */
package com.renvalor.framework.servlet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Logs the files that are analysed, for usage statistics.
 */
public class UsageStatsLogger {
	private static final Logger s_logger = LogManager.getLogger(UsageStatsLogger.class);

	public static void logFileUpload(String filePath) {
		s_logger.info("File uploaded: " + filePath);
	}

	public static void logFileProcessingFailed(String filePath) {
		s_logger.info("File processing failed: " + filePath);
	}
}
