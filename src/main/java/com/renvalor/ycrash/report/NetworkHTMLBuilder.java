package com.renvalor.ycrash.report;

import java.util.List;

/**
 * Network figures of the incident report.
 */
public class NetworkHTMLBuilder {

	/**
	 * True when the ping got at least one reply.
	 */
	public static boolean isValidPingData(List<Float> times) {
		return times != null && !times.isEmpty();
	}
}
