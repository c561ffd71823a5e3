/*
 * Cells are added in column order; SchemaMatcher compares their count to the header length before
 * it sets timeStamp and logLevel.
 */
package io.cyrizo.entity;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * One table view record: its cells, and the level and timestamp read from them.
 */
public class MultiElementLogLine {
	private List<LogLineElement> elements = new ArrayList<>();
	/**
	 * Null when the layout has no level column or the level cell names no level.
	 */
	private LogLevel logLevel;
	private LocalDateTime timeStamp;
	private Highlight highlight;

	public void addElement(LogLineElement element) {
		elements.add(element);
	}

	public List<LogLineElement> getElements() {
		return elements;
	}

	public LogLineElement getLastElement() {
		// Gives null for a record with no cells instead of throwing IndexOutOfBoundsException.
		return elements.isEmpty() ? null : elements.get(elements.size() - 1);
	}

	public boolean isEmpty() {
		return elements.isEmpty();
	}

	public LogLevel getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
	}

	public LocalDateTime getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(LocalDateTime timeStamp) {
		this.timeStamp = timeStamp;
	}

	public Highlight getHighlight() {
		return highlight;
	}

	public void setHighlight(Highlight highlight) {
		this.highlight = highlight;
	}
}
