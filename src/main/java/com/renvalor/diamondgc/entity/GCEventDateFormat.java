package com.renvalor.diamondgc.entity;

/**
 * ABSOLUTE: a date and time of day; RELATIVE: time since the JVM started.
 */
public enum GCEventDateFormat {
	ABSOLUTE, RELATIVE
}
