package com.renvalor.util;

/**
 * The analysis tools of the program: GC logs, thread dumps, heap dumps and incidents.
 */
public enum App {
	GC_EASY, FAST_THREAD, HEAP_HERO, YC;

	/**
	 * The tool this server is: all the tools together, as the incident tool serves them.
	 */
	public static App getApp() {
		return YC;
	}
}
