package io.cyrizo.entity;

/**
 * What a column (or a word) of a log line holds.
 */
public enum LogElementType {
	TIMESTAMP, LOG_LEVEL, CLASS_NAME, NUMERIC, MESSAGE, UNKNOWN, NO_DATA
}
