package com.renvalor.heaphero.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The figures of one heap dump: object and class counts, bytes, the largest classes and the
 * classes that may be leaking.
 */
public class HDAnalysisResult {

	private String fileName;
	private long totalObjectCount;
	private int totalClassCount;
	private long totalSize;
	private List<ClassHistogramEntry> largestClasses = new ArrayList<>();
	private List<ClassHistogramEntry> leakSuspects = new ArrayList<>();

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getTotalObjectCount() {
		return totalObjectCount;
	}

	public void setTotalObjectCount(long totalObjectCount) {
		this.totalObjectCount = totalObjectCount;
	}

	public int getTotalClassCount() {
		return totalClassCount;
	}

	public void setTotalClassCount(int totalClassCount) {
		this.totalClassCount = totalClassCount;
	}

	/**
	 * The shallow bytes of all objects.
	 */
	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	/**
	 * Largest first, by the bytes of their instances.
	 */
	public List<ClassHistogramEntry> getLargestClasses() {
		return largestClasses;
	}

	public List<ClassHistogramEntry> getLeakSuspects() {
		return leakSuspects;
	}
}
