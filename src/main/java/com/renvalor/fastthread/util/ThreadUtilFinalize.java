package com.renvalor.fastthread.util;

import com.renvalor.fastthread.entity.FThread;
import com.renvalor.fastthread.entity.ThreadDump;

/**
 * The JVM's finalizer thread, which runs the finalize() methods of collected objects.
 */
public class ThreadUtilFinalize {

	public static final String FINALIZER = "Finalizer";
	public static final String FINALIZE_FRAME = ".finalize(";

	/**
	 * The thread named "Finalizer"; null when the dump has none.
	 */
	public static FThread getFinalizerThread(ThreadDump threadDump) {
		for (FThread thread : threadDump.getThreads()) {
			if (FINALIZER.equals(thread.getName())) {
				return thread;
			}
		}
		return null;
	}

	/**
	 * The class whose finalize() method is on the thread's stack; null when there is none.
	 */
	public static String getFinalizeClass(FThread thread) {
		for (String line : thread.getStackTrace().getStackLines()) {
			if (line.contains(FINALIZE_FRAME)) {
				return ThreadUtil.getClassName(line);
			}
		}
		return null;
	}
}
