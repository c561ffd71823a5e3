package com.renvalor.diamondgc.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Writes the values of graph points: at most three decimals, a dot as decimal mark.
 */
public class GraphDataFormatter {

	public String format(float value) {
		return new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}
}
