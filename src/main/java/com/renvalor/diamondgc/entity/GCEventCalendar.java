package com.renvalor.diamondgc.entity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * When a GC event happened. A relative time (JVM uptime) is kept as that many milliseconds after the
 * epoch in UTC, so differences between events are right in both formats.
 */
public class GCEventCalendar {
	private Calendar when;
	private GCEventDateFormat dateFormat;

	public GCEventCalendar(Calendar when, GCEventDateFormat dateFormat) {
		this.when = when;
		this.dateFormat = dateFormat;
	}

	public static GCEventCalendar relative(long uptimeMillis) {
		Calendar when = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		when.setTimeInMillis(uptimeMillis);
		return new GCEventCalendar(when, GCEventDateFormat.RELATIVE);
	}

	public long getTimeInMillis() {
		return when.getTimeInMillis();
	}

	public GCEventCalendar minusMillis(long millis) {
		Calendar earlier = (Calendar) when.clone();
		earlier.setTimeInMillis(when.getTimeInMillis() - millis);
		return new GCEventCalendar(earlier, dateFormat);
	}

	public Calendar getWhen() {
		return when;
	}

	public GCEventDateFormat getDateFormat() {
		return dateFormat;
	}

	/**
	 * The time with its zone, e.g. 2024-01-15T10:00:00.123+0530.
	 */
	public String toStringWithTZString() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		format.setTimeZone(when.getTimeZone());
		return format.format(when.getTime());
	}
}
