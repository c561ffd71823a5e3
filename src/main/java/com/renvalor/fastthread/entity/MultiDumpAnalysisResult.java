package com.renvalor.fastthread.entity;

import java.util.List;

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
}
