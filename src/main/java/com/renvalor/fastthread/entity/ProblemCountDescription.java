package com.renvalor.fastthread.entity;

import com.renvalor.framework.entity.Severity;

/**
 * One detected problem: its severity, kind, counter number and the texts shown for it inline, in
 * headers, in detail and through the API.
 */
public class ProblemCountDescription {

	private Severity severity;
	private Pattern pattern;
	private int counter;

	private String description;
	private String headerDescription;
	private String detailedDescription;
	private String apiDescription;
	private String ycHeaderDescription;

	public ProblemCountDescription(Severity severity, Pattern pattern, int counter) {
		this.severity = severity;
		this.pattern = pattern;
		this.counter = counter;
	}

	public Severity getSeverity() {
		return severity;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public int getCounter() {
		return counter;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHeaderDescription() {
		return headerDescription;
	}

	public void setHeaderDescription(String headerDescription) {
		this.headerDescription = headerDescription;
	}

	public String getDetailedDescription() {
		return detailedDescription;
	}

	public void setDetailedDescription(String detailedDescription) {
		this.detailedDescription = detailedDescription;
	}

	public void setApiDescription(String apiDescription) {
		this.apiDescription = apiDescription;
	}

	public String getYCHeaderDescription() {
		return ycHeaderDescription;
	}

	public void setYCHeaderDescription(String ycHeaderDescription) {
		this.ycHeaderDescription = ycHeaderDescription;
	}

	private int processErrorCounter;

	/**
	 * The number of the row the device finding links to (its "#n") on its section's page.
	 */
	public void setProcessErrorCounter(int processErrorCounter) {
		this.processErrorCounter = processErrorCounter;
	}
}
