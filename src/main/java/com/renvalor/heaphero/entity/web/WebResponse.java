/*
 * A plain bean that the report page reads. It holds one dump's counts, bytes and largest classes,
 * plus a prepared HTML summary of the problems.
 */
package com.renvalor.heaphero.entity.web;

import com.renvalor.heaphero.entity.ClassHistogramEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * What the heap report page shows of one heap dump.
 */
public class WebResponse {

	private String fileName;
	private long totalObjectCount;
	private int totalClassCount;
	private long totalSize;
	/**
	 * Starts as an empty list, so getLargestClasses returns null only if a null list is set. The
	 * setter replaces the list rather than copying it.
	 */
	private List<ClassHistogramEntry> largestClasses = new ArrayList<>();
	/**
	 * Stays null until setProblemSummary is called; unlike largestClasses, it has no empty
	 * default.
	 */
	private String problemSummary;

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

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public List<ClassHistogramEntry> getLargestClasses() {
		return largestClasses;
	}

	public void setLargestClasses(List<ClassHistogramEntry> largestClasses) {
		this.largestClasses = largestClasses;
	}

	/**
	 * The problems found, as HTML list items.
	 */
	public String getProblemSummary() {
		return problemSummary;
	}

	public void setProblemSummary(String problemSummary) {
		this.problemSummary = problemSummary;
	}
}
