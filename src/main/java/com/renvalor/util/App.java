package com.renvalor.util;

/**
 * The analysis tools of the program: GC logs, thread dumps, heap dumps and incidents.
 */
public enum App {
	GC_EASY, FAST_THREAD, HEAP_HERO, YC
}
