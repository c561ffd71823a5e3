package com.renvalor.framework.profiler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MemoryProfiler {
	private static final Logger s_logger = LogManager.getLogger(MemoryProfiler.class);

	/**
	 * Logs the heap in use and the heap the JVM may grow to, in MB.
	 */
	public static void printMemoryUsage(String label) {
		Runtime runtime = Runtime.getRuntime();
		long usedMB = (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024);
		s_logger.info(label + ": used " + usedMB + " MB of max " + runtime.maxMemory() / (1024 * 1024) + " MB");
	}
}
