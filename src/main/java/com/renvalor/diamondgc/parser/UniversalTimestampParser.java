package com.renvalor.diamondgc.parser;

import com.renvalor.diamondgc.entity.GCEventCalendar;
import com.renvalor.diamondgc.entity.GCEventDateFormat;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.entity.TimestampType;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.GregorianCalendar;

/**
 * Reads the time of a log line from its decorations.
 */
public class UniversalTimestampParser {

	private static final DateTimeFormatter ISO_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	/**
	 * For UNIFIED lines, the leading bracketed decorations: a date such as
	 * [2024-01-15T10:00:00.123+0530] when there is one, else an uptime such as [0.123s], [123ms] or
	 * [123ns]. Null when the line has neither.
	 */
	public static GCEventCalendar parse(TimestampType timestampType, String line, GCLog gcLog) {
		if (timestampType != TimestampType.UNIFIED) {
			return null;
		}
		GCEventCalendar uptime = null;
		int index = 0;
		while (line.startsWith("[", index)) {
			int end = line.indexOf(']', index);
			if (end < 0) {
				break;
			}
			String decoration = line.substring(index + 1, end).trim();
			if (decoration.length() > 10 && decoration.charAt(4) == '-' && decoration.charAt(10) == 'T') {
				return new GCEventCalendar(GregorianCalendar.from(OffsetDateTime.parse(decoration, ISO_TIME).toZonedDateTime()), GCEventDateFormat.ABSOLUTE);
			}
			if (uptime == null) {
				uptime = parseUptime(decoration);
			}
			index = end + 1;
		}
		return uptime;
	}

	private static GCEventCalendar parseUptime(String decoration) {
		try {
			if (decoration.endsWith("ms")) {
				return GCEventCalendar.relative(Long.parseLong(decoration.substring(0, decoration.length() - 2)));
			}
			if (decoration.endsWith("ns")) {
				return GCEventCalendar.relative(Long.parseLong(decoration.substring(0, decoration.length() - 2)) / 1000000L);
			}
			if (decoration.endsWith("s")) {
				return GCEventCalendar.relative(Math.round(Double.parseDouble(decoration.substring(0, decoration.length() - 1)) * 1000d));
			}
		} catch (NumberFormatException e) {
			// A level or tag decoration such as [gc,phases]
		}
		return null;
	}
}
