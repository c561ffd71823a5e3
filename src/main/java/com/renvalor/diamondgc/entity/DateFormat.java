package com.renvalor.diamondgc.entity;

/**
 * Formats of the time axis of the report's graphs, in the chart library's notation (text in single
 * quotes is printed as it is).
 */
public enum DateFormat {
	HIDE_VALUES(" "),
	hh_mm_ss_tt("hh:mm:ss tt"),
	hh_mm_tt("hh:mm tt"),
	DAY_hh_mm_tt("'day' D hh:mm tt"),
	MONTH_DAY_hh_mm_tt("'mo' M, 'day' D hh:mm tt"),
	MMM_D_HH_mm("MMM D, HH:mm");

	private final String canvasJSFormat;

	DateFormat(String canvasJSFormat) {
		this.canvasJSFormat = canvasJSFormat;
	}

	public String getCanvasJSFormat() {
		return canvasJSFormat;
	}
}
