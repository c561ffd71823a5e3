package com.renvalor.ycrash.entity;

/**
 * One stored incident: the device it came from and its time stamp (yyyy-MM-dd'T'HH-mm-ss).
 */
public class Incident {
	private String device;
	private String timestamp;

	public Incident(String device, String timestamp) {
		this.device = device;
		this.timestamp = timestamp;
	}

	public String getDevice() {
		return device;
	}

	public String getTimestamp() {
		return timestamp;
	}
}
