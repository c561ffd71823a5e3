package com.renvalor.hserrpid.entity;

/**
 * What the crash page shows of one hs_err_pid file: the parsed file and where the crash happened.
 */
public class HsErrPidAnalysisResult {

	private HsErrPid hsErrPid;
	private String filePath;
	private String fileName;
	private String crashLocation;
	private String library;
	private String function;
	private String threadName;
	private String summary;

	public HsErrPid getHsErrPid() {
		return hsErrPid;
	}

	public void setHsErrPid(HsErrPid hsErrPid) {
		this.hsErrPid = hsErrPid;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * The kind of code the problematic frame runs, e.g. "native code".
	 */
	public String getCrashLocation() {
		return crashLocation;
	}

	public void setCrashLocation(String crashLocation) {
		this.crashLocation = crashLocation;
	}

	/**
	 * The native library of the problematic frame (libjvm.so, libc.so.6...), null for Java frames.
	 */
	public String getLibrary() {
		return library;
	}

	public void setLibrary(String library) {
		this.library = library;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getThreadName() {
		return threadName;
	}

	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	/**
	 * One sentence: the error, where it happened and on which thread.
	 */
	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
