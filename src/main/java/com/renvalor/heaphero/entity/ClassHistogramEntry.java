package com.renvalor.heaphero.entity;

/**
 * One class of a heap dump: how many instances it has and the bytes they take (shallow).
 */
public class ClassHistogramEntry {

	private final String className;
	private long instanceCount;
	private long totalSize;
	private double percentage;

	public ClassHistogramEntry(String className) {
		this.className = className;
	}

	public void add(long instanceSize) {
		instanceCount++;
		totalSize += instanceSize;
	}

	public String getClassName() {
		return className;
	}

	public long getInstanceCount() {
		return instanceCount;
	}

	public long getTotalSize() {
		return totalSize;
	}

	/**
	 * The share of the heap's bytes, 0 to 100.
	 */
	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}
}
