package com.renvalor.entity.threshold;

import com.renvalor.framework.cache.CacheYCThreshold;

import javax.servlet.http.HttpServletRequest;

/**
 * Alert thresholds in percent. Each application may have its own in the threshold settings;
 * otherwise the global setting, else the default here, applies.
 */
public enum Threshold {
	CPU_PERCENTAGE(80f), MEMORY_PERCENTAGE(80f), THREAD_CONSISTENT_CPU_PERCENTAGE(50f);

	private final float defaultValue;

	Threshold(float defaultValue) {
		this.defaultValue = defaultValue;
	}

	public float value(String appName, HttpServletRequest request) {
		Float value = CacheYCThreshold.getThreshold(this, appName, request);
		return value != null ? value : defaultValue;
	}
}
