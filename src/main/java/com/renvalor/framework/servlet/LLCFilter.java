package com.renvalor.framework.servlet;

import com.renvalor.util.StringUtil;
import com.websina.license.LicenseManager;

import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;

/**
 * The usage limits the licence grants.
 */
public class LLCFilter {
	public static final String INCIDENT_COUNT = "IC";
	public static final String AGENT_COUNT = "AC";

	/**
	 * Sets IC to the analyses a month and AC to the agents the licence grants (-1: unlimited). A
	 * count the licence does not grant is 0.
	 */
	public static void findICAndAC(HttpServletRequest request, AtomicInteger IC, AtomicInteger AC) {
		IC.set(licensedCount(INCIDENT_COUNT));
		AC.set(licensedCount(AGENT_COUNT));
	}

	private static int licensedCount(String feature) {
		String value = LicenseManager.getInstance().getFeature(feature);
		return StringUtil.isValid(value) ? Integer.parseInt(value.trim()) : 0;
	}
}
