package com.renvalor.hserrpid.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * What one hs_err_pid file (the JVM's fatal error log) says: its header, the crashed thread with
 * its frames, and its summary lines.
 */
public class HsErrPid {

	private String fileName;
	private String error;
	private String signal;
	private String pid;
	private String tid;
	private String jreVersion;
	private String vmVersion;
	private String problematicFrame;
	private String currentThread;
	private List<String> nativeFrames = new ArrayList<>();
	private List<String> javaFrames = new ArrayList<>();
	private String commandLine;
	private String host;
	private String time;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * The header's error line, e.g. "SIGSEGV (0xb) at pc=0x00007f3a5c6b1e2d, pid=4242, tid=4243".
	 */
	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	/**
	 * The signal or exception name (SIGSEGV, EXCEPTION_ACCESS_VIOLATION...), null for an error
	 * that is not a signal (internal error, out of native memory).
	 */
	public String getSignal() {
		return signal;
	}

	public void setSignal(String signal) {
		this.signal = signal;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getJreVersion() {
		return jreVersion;
	}

	public void setJreVersion(String jreVersion) {
		this.jreVersion = jreVersion;
	}

	public String getVmVersion() {
		return vmVersion;
	}

	public void setVmVersion(String vmVersion) {
		this.vmVersion = vmVersion;
	}

	public String getProblematicFrame() {
		return problematicFrame;
	}

	public void setProblematicFrame(String problematicFrame) {
		this.problematicFrame = problematicFrame;
	}

	public String getCurrentThread() {
		return currentThread;
	}

	public void setCurrentThread(String currentThread) {
		this.currentThread = currentThread;
	}

	public List<String> getNativeFrames() {
		return nativeFrames;
	}

	public List<String> getJavaFrames() {
		return javaFrames;
	}

	public String getCommandLine() {
		return commandLine;
	}

	public void setCommandLine(String commandLine) {
		this.commandLine = commandLine;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
