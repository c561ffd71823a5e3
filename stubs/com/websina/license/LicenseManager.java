package com.websina.license;

/**
 * Stand-in for the outside licence library, which can't be had. No licence is installed, so it
 * grants no feature: every feature is absent (null).
 */
public class LicenseManager {
	private static final LicenseManager INSTANCE = new LicenseManager();

	public static LicenseManager getInstance() {
		return INSTANCE;
	}

	public String getFeature(String name) {
		return null;
	}
}
