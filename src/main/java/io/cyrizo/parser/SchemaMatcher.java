package io.cyrizo.parser;

import com.renvalor.util.StringUtil;

import io.cyrizo.detective.TimestampDetective;
import io.cyrizo.entity.LogElementType;
import io.cyrizo.entity.LogLevel;
import io.cyrizo.entity.LogMetaData;
import io.cyrizo.entity.MultiElementLogLine;

import java.time.LocalDateTime;

/**
 * Tells whether a split line is a record of the learned layout.
 */
public class SchemaMatcher {

	/**
	 * Lenient: the line must have as many cells as the header, and its timestamp cell must read as a
	 * timestamp (without a timestamp column, its level cell must name a level); the other cells may
	 * hold anything. A matching line gets the timestamp and level read from its cells. When the
	 * learned layout has no timestamp format yet, the first timestamp cell sets it.
	 */
	public static boolean lineantSchemaMatch(MultiElementLogLine logLine, LogElementType[] headerElements,
			LogMetaData metaData) {
		if (logLine.getElements().size() != headerElements.length) {
			return false;
		}
		int logLevelIndex = metaData.getLogLevelColumnIndex();
		LogLevel logLevel = logLevelIndex != -1 ? LogLevel.getLevel(cell(logLine, logLevelIndex)) : null;

		int timeStampIndex = metaData.getTimeStampColumnIndex();
		if (timeStampIndex != -1) {
			String text = cell(logLine, timeStampIndex);
			if (!StringUtil.isValid(metaData.getTimeStampFormat())) {
				metaData.setTimeStampFormat(TimestampDetective.doDetect(text));
			}
			LocalDateTime timeStamp = TimestampDetective.parse(text, metaData.getTimeStampFormat());
			if (timeStamp == null) {
				return false;
			}
			logLine.setTimeStamp(timeStamp);
		} else if (logLevelIndex != -1 && logLevel == null) {
			return false;
		}
		logLine.setLogLevel(logLevel);
		return true;
	}

	// The cell's text without the spaces and square brackets around it.
	private static String cell(MultiElementLogLine logLine, int index) {
		String text = logLine.getElements().get(index).getContent().trim();
		if (text.startsWith("[") && text.endsWith("]")) {
			text = text.substring(1, text.length() - 1).trim();
		}
		return text;
	}
}
