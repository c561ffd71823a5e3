package com.renvalor.fastthread.entity;

import com.renvalor.fastthread.reporter.PatternsComparativeHTMLBuilder;

import java.util.List;
import java.util.Map;

/**
 * The comparison of several dumps: each dump's result, every thread across the dumps, and the
 * threads that stayed at the same place in all of them.
 */
public class MultiDumpAnalysisResult {

	private List<AnalysisResult> analysisResults;
	private boolean forcedDump;
	private String oneLineFilePath;
	private List<SameThreadAcrossDumps> threadsAcrossDumps;
	private List<SameThreadAcrossDumps> runnableAcrossDumps;
	private List<SameThreadAcrossDumps> blockedAcrossDumps;
	private PatternsComparativeHTMLBuilder comparativeHtmlContent;
	private List<AnalysisResult> filteredAnalysisResults;
	private List<MethodExecutionTime> methodsExecutionTime;
	private Map<String, List<SameThreadAcrossDumps>> methodsExecutingThreads;

	public List<AnalysisResult> getAnalysisResults() {
		return analysisResults;
	}

	public void setAnalysisResults(List<AnalysisResult> analysisResults) {
		this.analysisResults = analysisResults;
	}

	/**
	 * True when any of the dumps is a forced dump.
	 */
	public boolean isForcedDump() {
		return forcedDump;
	}

	public void setForcedDump(boolean forcedDump) {
		this.forcedDump = forcedDump;
	}

	public String getOneLineFilePath() {
		return oneLineFilePath;
	}

	public void setOneLineFilePath(String oneLineFilePath) {
		this.oneLineFilePath = oneLineFilePath;
	}

	/**
	 * Every thread of the dumps, with the dumps it appears in.
	 */
	public List<SameThreadAcrossDumps> getThreadsAcrossDumps() {
		return threadsAcrossDumps;
	}

	public void setThreadsAcrossDumps(List<SameThreadAcrossDumps> threadsAcrossDumps) {
		this.threadsAcrossDumps = threadsAcrossDumps;
	}

	/**
	 * Application threads RUNNABLE with the same frames in every dump: looping or long running.
	 */
	public List<SameThreadAcrossDumps> getRunnableAcrossDumps() {
		return runnableAcrossDumps;
	}

	public void setRunnableAcrossDumps(List<SameThreadAcrossDumps> runnableAcrossDumps) {
		this.runnableAcrossDumps = runnableAcrossDumps;
	}

	/**
	 * Threads BLOCKED with the same frames in every dump: stuck.
	 */
	public List<SameThreadAcrossDumps> getBlockedAcrossDumps() {
		return blockedAcrossDumps;
	}

	public void setBlockedAcrossDumps(List<SameThreadAcrossDumps> blockedAcrossDumps) {
		this.blockedAcrossDumps = blockedAcrossDumps;
	}

	/**
	 * The comparison's report sections and the problems found across the dumps.
	 */
	public PatternsComparativeHTMLBuilder getComparativeHtmlContent() {
		return comparativeHtmlContent;
	}

	public void setComparativeHtmlContent(PatternsComparativeHTMLBuilder comparativeHtmlContent) {
		this.comparativeHtmlContent = comparativeHtmlContent;
	}

	/**
	 * The dumps that tell when they were taken, the ones execution times are measured on.
	 */
	public List<AnalysisResult> getFilteredAnalysisResults() {
		return filteredAnalysisResults;
	}

	public void setFilteredAnalysisResults(List<AnalysisResult> filteredAnalysisResults) {
		this.filteredAnalysisResults = filteredAnalysisResults;
	}

	/**
	 * The methods threads stayed in over two or more dumps, longest first.
	 */
	public List<MethodExecutionTime> getMethodsExecutionTime() {
		return methodsExecutionTime;
	}

	public void setMethodsExecutionTime(List<MethodExecutionTime> methodsExecutionTime) {
		this.methodsExecutionTime = methodsExecutionTime;
	}

	/**
	 * For each method of getMethodsExecutionTime(), the threads that stayed in it.
	 */
	public Map<String, List<SameThreadAcrossDumps>> getMethodsExecutingThreads() {
		return methodsExecutingThreads;
	}

	public void setMethodsExecutingThreads(Map<String, List<SameThreadAcrossDumps>> methodsExecutingThreads) {
		this.methodsExecutingThreads = methodsExecutingThreads;
	}
}
