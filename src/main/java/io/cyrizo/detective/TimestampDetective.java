package io.cyrizo.detective;

import com.renvalor.util.StringUtil;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Locale;

/**
 * Recognises the timestamps of log lines and gives their format as a java.time pattern.
 */
public class TimestampDetective {

	// Tried in order; the first that reads the whole text is its format. A date alone reads as the
	// start of that day.
	private static final String[] FORMATS = {
			"yyyy-MM-dd HH:mm:ss,SSS", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd'T'HH:mm:ss,SSS", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss",
			"yyyy/MM/dd HH:mm:ss.SSS", "yyyy/MM/dd HH:mm:ss", "dd-MMM-yyyy HH:mm:ss.SSS", "dd-MMM-yyyy HH:mm:ss",
			"yyyy-MM-dd", "yyyy/MM/dd", "dd-MMM-yyyy"};

	/**
	 * The format of the timestamp the text is, or null when it is none.
	 */
	public static String doDetect(String text) {
		for (String format : FORMATS) {
			if (parse(text, format) != null) {
				return format;
			}
		}
		return null;
	}

	/**
	 * The text read with the format, or null when it does not fit.
	 */
	public static LocalDateTime parse(String text, String format) {
		if (!StringUtil.isValid(text) || !StringUtil.isValid(format)) {
			return null;
		}
		try {
			TemporalAccessor parsed = DateTimeFormatter.ofPattern(format, Locale.ENGLISH).parse(text);
			return parsed.isSupported(ChronoField.HOUR_OF_DAY) ? LocalDateTime.from(parsed)
					: LocalDate.from(parsed).atStartOfDay();
		} catch (DateTimeException e) {
			// not a timestamp of this format
			return null;
		}
	}
}
