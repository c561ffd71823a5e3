package com.renvalor.framework.entity;

import com.renvalor.framework.api.pojo.ProblemLevel;

/**
 * How serious a detected problem is, from the most to the least.
 */
public enum Severity {
	FATAL, DANGER, WARNING, NONE;

	/**
	 * The severity of an API problem's level: FATAL, SEVERE as DANGER, any other as WARNING.
	 */
	public static Severity getSeverity(ProblemLevel level) {
		return level == ProblemLevel.FATAL ? FATAL : level == ProblemLevel.SEVERE ? DANGER : WARNING;
	}
}
