/*
 * Holds what CyriZoOrchestrator.analyze returns: a parser from LogParserFactory fills one view's
 * records and figures, and when parsing throws, this object still comes back with whatever was
 * added before the failure.
 */
package io.cyrizo.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The analysis of one application log: the text view records, the table view records with their
 * columns, and the figures of each view.
 */
public class CyriZo {
	private List<SingleElementLogLine> textViewRecords = new ArrayList<>();
	private LogAnalytics textViewLogAnalytics = new LogAnalytics();
	private List<MultiElementLogLine> tableViewRecords = new ArrayList<>();
	/**
	 * Has no initializer, so it stays null until set; SchemaMatcher accepts a table record only
	 * when it has exactly as many cells as this array has entries.
	 */
	private LogElementType[] tableHeaderElements;
	private LogMetaData metaData = new LogMetaData();
	private LogAnalytics tableViewLogAnalytics = new LogAnalytics();

	public void addTextViewRecord(SingleElementLogLine logLine) {
		textViewRecords.add(logLine);
	}

	public List<SingleElementLogLine> getTextViewRecords() {
		// Returns the live list, so changes made through it change the analysis.
		return textViewRecords;
	}

	public LogAnalytics getTextViewLogAnalytics() {
		return textViewLogAnalytics;
	}

	public void addTableViewRecord(MultiElementLogLine logLine) {
		tableViewRecords.add(logLine);
	}

	public List<MultiElementLogLine> getTableViewRecords() {
		return tableViewRecords;
	}

	public LogElementType[] getTableHeaderElements() {
		return tableHeaderElements;
	}

	public void setTableHeaderElements(LogElementType[] tableHeaderElements) {
		this.tableHeaderElements = tableHeaderElements;
	}

	public LogMetaData getMetaData() {
		return metaData;
	}

	public LogAnalytics getTableViewLogAnalytics() {
		return tableViewLogAnalytics;
	}
}
