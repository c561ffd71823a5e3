package com.renvalor.heaphero.superpower.dump.read;

import com.renvalor.heaphero.entity.ErrorHandler;

/**
 * The uploaded file is no HPROF heap dump, or it is cut short.
 */
public class DumpCorruptedException extends Exception {

	private static final long serialVersionUID = 1L;

	private final ErrorHandler error;

	public DumpCorruptedException(ErrorHandler error, String details) {
		super(error.getTitle() + " " + details);
		this.error = error;
	}

	public ErrorHandler getError() {
		return error;
	}
}
