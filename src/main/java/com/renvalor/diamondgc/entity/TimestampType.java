package com.renvalor.diamondgc.entity;

/**
 * How a log writes its timestamps. UNIFIED: the bracketed decorations of JDK 9+ unified logging.
 */
public enum TimestampType {
	UNIFIED
}
