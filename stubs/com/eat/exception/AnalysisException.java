// Stand-in: a type of an outside heap-analysis engine that can't be had (see README, stubs/).
package com.eat.exception;

/**
 * The heap-analysis engine could not analyse a dump.
 */
public class AnalysisException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AnalysisException(String message) {
		super(message);
	}
}
