package io.cyrizo.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats amounts of time for reports.
 */
public class DataFormatter {

	private static final long[] UNIT_MILLIS = {24L * 60 * 60 * 1000, 60L * 60 * 1000, 60L * 1000, 1000L, 1L};
	private static final String[] UNIT_NAMES = {"days", "hrs", "min", "sec", "ms"};

	/**
	 * A time in milliseconds as text. With normalised units it stays in milliseconds ("4377 ms");
	 * otherwise it is told in days, hrs, min, sec and ms, leaving out the zero ones ("4 sec 377 ms").
	 */
	public static String prettyTime(double ms, boolean isNormalizedUnits) {
		if (isNormalizedUnits || ms < 1000) {
			return new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(ms) + " ms";
		}
		long rest = Math.round(ms);
		StringBuilder text = new StringBuilder();
		for (int unit = 0; unit < UNIT_MILLIS.length; unit++) {
			long count = rest / UNIT_MILLIS[unit];
			rest = rest % UNIT_MILLIS[unit];
			if (count > 0) {
				text.append(text.length() > 0 ? " " : "").append(count).append(' ').append(UNIT_NAMES[unit]);
			}
		}
		return text.toString();
	}
}
