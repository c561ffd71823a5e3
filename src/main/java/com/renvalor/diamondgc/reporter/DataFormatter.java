package com.renvalor.diamondgc.reporter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number and time formats of the GC report.
 */
public class DataFormatter {

	/**
	 * Rounded half up to the places, e.g. (98.12345, 3) is 98.123. Values that are not finite are
	 * given back as they are.
	 */
	public static float decimalFormat(float value, int places) {
		if (Float.isNaN(value) || Float.isInfinite(value)) {
			return value;
		}
		return new BigDecimal(Float.toString(value)).setScale(places, RoundingMode.HALF_UP).floatValue();
	}

	/**
	 * At most four decimals, e.g. 0.0076 or 12.5.
	 */
	public static String decimalFormatAsString(float value) {
		return format("0.####", value);
	}

	/**
	 * At most three decimals, as graphs take them.
	 */
	public static String decimalFormatForGraph(float value) {
		return format("0.###", value);
	}

	/**
	 * A duration in ms as people read it: "38.175 ms", "12 min 24 sec 200 ms".
	 */
	public static String prettyTime(float millis) {
		return io.cyrizo.util.DataFormatter.prettyTime(millis, false);
	}

	private static String format(String pattern, float value) {
		return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}

	/**
	 * Rounded half up to two places, e.g. 85.456 is 85.46.
	 */
	public static float decimalFormat(float value) {
		return decimalFormat(value, 2);
	}
}
