/*
 * Copies the parsed file, its path and name into a result, takes the thread name from the current
 * thread line, then splits the problematic frame into its type letter, bracketed library and
 * function. The summary is built last because it reads the location, library, function and thread
 * name already set on the result.
 */
package com.renvalor.hserrpid.analyzer;

import com.renvalor.hserrpid.entity.HsErrPid;
import com.renvalor.hserrpid.entity.HsErrPidAnalysisResult;
import com.renvalor.util.StringUtil;

import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Works out from a parsed hs_err_pid file where the JVM crashed: the kind of code of the
 * problematic frame, its library and function, and the crashed thread.
 */
public class HsErrPidAnalysisOrchestrator {

	public static HsErrPidAnalysisResult analyze(HsErrPid hsErrPid, String filePath, String originalFileName) {
		HsErrPidAnalysisResult result = new HsErrPidAnalysisResult();
		result.setHsErrPid(hsErrPid);
		result.setFilePath(filePath);
		result.setFileName(originalFileName);
		result.setThreadName(threadName(hsErrPid.getCurrentThread()));

		String frame = hsErrPid.getProblematicFrame();
		if (StringUtil.isValid(frame)) {
			// The first character is the frame type letter; a letter outside the legend gives a
			// null location.
			result.setCrashLocation(crashLocation(frame.charAt(0)));
			String code = frame.substring(1).trim();
			// For "C  [libc.so.6+0x18b7c5]  memcpy+0x3d" the library is "libc.so.6" (the offset
			// after '+' is dropped) and the function is "memcpy+0x3d". A frame without brackets
			// keeps everything after the letter as its function.
			if (code.startsWith("[") && code.contains("]")) {
				String library = code.substring(1, code.indexOf(']'));
				result.setLibrary(library.contains("+") ? library.substring(0, library.indexOf('+')) : library);
				code = code.substring(code.indexOf(']') + 1).trim();
			}
			// An empty rest gives null, so the summary leaves it out.
			result.setFunction(code.isEmpty() ? null : code);
		}
		result.setSummary(summary(hsErrPid, result));
		return result;
	}

	/**
	 * The frame type letters of the hs_err_pid legend: "J=compiled Java code, A=aot compiled Java
	 * code, j=interpreted, Vv=VM code, C=native code".
	 */
	static String crashLocation(char frameType) {
		switch (frameType) {
		case 'C':
			return "native code";
		case 'J':
			return "compiled Java code";
		case 'A':
			return "AOT compiled Java code";
		case 'j':
			return "interpreted Java code";
		case 'V':
			return "JVM code";
		case 'v':
			return "JVM generated code";
		default:
			return null;
		}
	}

	// JavaThread "main" [_thread_in_native, ...] gives main
	private static String threadName(String currentThread) {
		int start = currentThread == null ? -1 : currentThread.indexOf('"');
		int end = start < 0 ? -1 : currentThread.indexOf('"', start + 1);
		return end < 0 ? null : currentThread.substring(start + 1, end);
	}

	private static String summary(HsErrPid hsErrPid, HsErrPidAnalysisResult result) {
		StringBuilder summary = new StringBuilder("The JVM crashed with ");
		// The signal name is used when present; otherwise the whole error line is used.
		summary.append(hsErrPid.getSignal() != null ? hsErrPid.getSignal() : hsErrPid.getError());
		if (result.getCrashLocation() != null) {
			summary.append(" in ").append(result.getCrashLocation());
		}
		// Null parts are skipped, so the parentheses appear only when a library or function is
		// known.
		String where = Stream.of(result.getLibrary(), result.getFunction()).filter(Objects::nonNull).collect(Collectors.joining(", "));
		if (!where.isEmpty()) {
			summary.append(" (").append(where).append(")");
		}
		if (result.getThreadName() != null) {
			summary.append(" on thread \"").append(result.getThreadName()).append("\"");
		}
		// A period is added only when the text does not already end with one.
		return summary.charAt(summary.length() - 1) == '.' ? summary.toString() : summary.append(".").toString();
	}
}
