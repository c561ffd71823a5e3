package com.renvalor.fastthread.analyzer;

import com.renvalor.fastthread.entity.FThread;
import com.renvalor.fastthread.util.ThreadUtil;

import java.util.List;

/**
 * Exception handling a thread was caught doing, told from its top frames.
 */
public enum ExceptionCode {
	CREATING_EXCEPTION("java.lang.Throwable.fillInStackTrace", "java.lang.Throwable.<init>"),
	PRINTING_STACK_TRACE("java.lang.Throwable.printStackTrace");

	public static final String THROWABLE = "java.lang.Throwable";

	private final String[] frames;

	ExceptionCode(String... frames) {
		this.frames = frames;
	}

	/**
	 * The exception handling the thread is in; null when it is in none. Printing goes first:
	 * printing a stack trace creates no exception, creating one prints nothing.
	 */
	public static ExceptionCode find(FThread thread) {
		for (ExceptionCode code : new ExceptionCode[] { PRINTING_STACK_TRACE, CREATING_EXCEPTION }) {
			for (String line : thread.getStackTrace().getStackLines()) {
				for (String frame : code.frames) {
					if (line.contains(frame + "(")) {
						return code;
					}
				}
			}
		}
		return null;
	}

	/**
	 * The sentence that follows the thread's name in the problem text.
	 */
	public String errorMsg(FThread thread) {
		if (this == PRINTING_STACK_TRACE) {
			return "thread is printing an exception's stack trace. Printing stack traces is slow and holds the lock of the output stream, so other threads that print wait for it.";
		}
		return "thread is creating " + createdException(thread) + ". Creating an exception fills in its stack trace, which is costly: an application that creates exceptions often slows down.";
	}

	/**
	 * The class of the outermost constructor call of the Throwable constructor chain, e.g.
	 * "java.io.IOException".
	 */
	private static String createdException(FThread thread) {
		String exception = null;
		List<String> lines = thread.getStackTrace().getStackLines();
		for (String line : lines) {
			if (line.contains(".<init>(")) {
				String className = ThreadUtil.getClassName(line);
				if (className != null && (exception != null || className.endsWith(THROWABLE))) {
					exception = className;
				}
			} else if (exception != null && line.trim().startsWith("at ")) {
				break;
			}
		}
		return exception == null || exception.endsWith(THROWABLE) ? "an exception" : "the exception " + exception;
	}
}
