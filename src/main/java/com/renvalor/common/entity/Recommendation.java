package com.renvalor.common.entity;

/**
 * A problem found in an analysis and what to do about it.
 */
public class Recommendation {
	private String problemStatement;
	private String solution;

	public Recommendation(String problemStatement, String solution) {
		this.problemStatement = problemStatement;
		this.solution = solution;
	}

	public String getProblemStatement() {
		return problemStatement;
	}
}
