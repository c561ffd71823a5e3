package com.renvalor.diamondgc.api.pojo;

/**
 * Allocated and peak size of one heap space, as text.
 */
public class GenSize {
	private String allocatedSize;
	private String peakSize;

	public GenSize(String allocatedSize, String peakSize) {
		this.allocatedSize = allocatedSize;
		this.peakSize = peakSize;
	}

	public String getAllocatedSize() {
		return allocatedSize;
	}

	public String getPeakSize() {
		return peakSize;
	}
}
