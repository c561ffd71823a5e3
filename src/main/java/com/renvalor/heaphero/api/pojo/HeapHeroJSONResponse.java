/*
 * A plain bean for JSON. The report links come from BaseJSONResponse, and the figures and lists
 * come from its own setters, which store the values they are given.
 */
package com.renvalor.heaphero.api.pojo;

import com.renvalor.framework.api.BaseJSONResponse;
import com.renvalor.framework.api.pojo.Problem;
import com.renvalor.heaphero.entity.ClassHistogramEntry;

import java.util.List;

/**
 * The heap dump analysis as the API and the incident report read it.
 */
public class HeapHeroJSONResponse extends BaseJSONResponse {

	/**
	 * The counts and bytes are 0 and both lists are null until set, so readers must handle a null
	 * list.
	 */
	private long totalObjectCount;
	private int totalClassCount;
	private long totalSize;
	private List<ClassHistogramEntry> largestClasses;
	/**
	 * Each problem carries a ProblemLevel, which Severity.getSeverity maps to a Severity.
	 */
	private List<Problem> problems;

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

	public List<Problem> getProblems() {
		return problems;
	}

	public void setProblems(List<Problem> problems) {
		this.problems = problems;
	}
}
