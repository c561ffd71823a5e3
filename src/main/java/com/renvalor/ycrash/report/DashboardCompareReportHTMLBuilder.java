package com.renvalor.ycrash.report;

/**
 * Cells of the dashboard's incident comparison.
 */
public class DashboardCompareReportHTMLBuilder {

	/**
	 * The content of a cell that has no data.
	 */
	public static final String NO_DATA_CELL = "-";
}
