/*
 * SchemaMatcher reads the timestamp and level column indexes from this object, and when the format
 * is unset it stores the format TimestampDetective detects in the first timestamp cell it checks.
 */
package io.cyrizo.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The table view's columns by kind (-1 when absent) and the timestamp format
 * (a java.time DateTimeFormatter pattern).
 */
public class LogMetaData {
	private String timeStampFormat;
	/**
	 * With -1, SchemaMatcher skips the timestamp check and, when a level column exists, requires
	 * that cell to name a level instead.
	 */
	private int timeStampColumnIndex = -1;
	private int logLevelColumnIndex = -1;
	private int classNameColumnIndex = -1;
	private int messageColumnIndex = -1;
	/**
	 * Starts empty; the setter replaces the list rather than copying it.
	 */
	private List<Integer> numericColumnIndexes = new ArrayList<>();

	public String getTimeStampFormat() {
		return timeStampFormat;
	}

	public void setTimeStampFormat(String timeStampFormat) {
		this.timeStampFormat = timeStampFormat;
	}

	public int getTimeStampColumnIndex() {
		return timeStampColumnIndex;
	}

	public void setTimeStampColumnIndex(int timeStampColumnIndex) {
		this.timeStampColumnIndex = timeStampColumnIndex;
	}

	public int getLogLevelColumnIndex() {
		return logLevelColumnIndex;
	}

	public void setLogLevelColumnIndex(int logLevelColumnIndex) {
		this.logLevelColumnIndex = logLevelColumnIndex;
	}

	public void setClassNameColumnIndex(int classNameColumnIndex) {
		this.classNameColumnIndex = classNameColumnIndex;
	}

	public int getMessageColumnIndex() {
		return messageColumnIndex;
	}

	public void setMessageColumnIndex(int messageColumnIndex) {
		this.messageColumnIndex = messageColumnIndex;
	}

	public void setNumericColumnIndexes(List<Integer> numericColumnIndexes) {
		this.numericColumnIndexes = numericColumnIndexes;
	}
}
