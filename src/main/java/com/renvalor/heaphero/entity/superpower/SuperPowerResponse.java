package com.renvalor.heaphero.entity.superpower;

import com.renvalor.heaphero.entity.ClassHistogramEntry;

import java.util.List;

/**
 * The performance report of a heap dump, as stored in the incident's hd/superpower/ folder (see
 * HDGetReportDataServlet): the dump's figures and its largest classes, as the heap analysis
 * (HDAnalysisResult) counts them.
 */
public class SuperPowerResponse {
	private String fileName;
	private long totalObjectCount;
	private int totalClassCount;
	private long totalSize;
	private List<ClassHistogramEntry> largestClasses;

	@Override
	public String toString() {
		return "SuperPowerResponse [fileName=" + fileName + ", totalObjectCount=" + totalObjectCount + ", totalClassCount="
				+ totalClassCount + ", totalSize=" + totalSize + "]";
	}
}
