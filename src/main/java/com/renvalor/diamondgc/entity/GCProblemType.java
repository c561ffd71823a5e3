package com.renvalor.diamondgc.entity;

/**
 * The problems a GC report can find.
 */
public enum GCProblemType {
	MEMORY_LEAK, CONS_FULL_GC, LONG_PAUSE, THROUGHPUT_SUFFERING, APP_WAITING_RESOURCES, SYS_MORE_USER_TIME,
	EVACUATION_FAILURE, SAFE_POINT_FAILURE, ALLOCATION_STALL
}
