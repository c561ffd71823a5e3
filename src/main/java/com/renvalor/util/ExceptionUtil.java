package com.renvalor.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns exceptions into text for the logs.
 */
public class ExceptionUtil {

	/**
	 * The exception with its full stack trace.
	 */
	public static String getDetails(Throwable e) {
		if (e == null) {
			return "null";
		}
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * The exception and the frame where it was thrown.
	 */
	public static String getBriefDetails(Throwable e) {
		if (e == null) {
			return "null";
		}
		StackTraceElement[] trace = e.getStackTrace();
		return e.toString() + ((trace != null && trace.length > 0) ? " at " + trace[0] : "");
	}
}
