package com.renvalor.framework;

import org.apache.logging.log4j.ThreadContext;

/**
 * Odd figures met while building a report, logged so that the analysis can be improved.
 */
public enum TechnicalOppurtunity {
	PEAK_UTILIZATION_HIGHER_THAN_ALLOCATED_SIZE("Peak utilization higher than the allocated size");

	public static final String TECHNICAL_OPPURTUNITY = "Technical Oppurtunity: ";

	private String text;

	private TechnicalOppurtunity(String text) {
		this.text = text;
	}

	/**
	 * The file name comes from the log4j ThreadContext of the calling thread, as in
	 * BusinessOppurtunity.logMessage.
	 */
	public String logMessage() {
		return TECHNICAL_OPPURTUNITY + text + ", GC File:" + ThreadContext.get("FILE");
	}
}
