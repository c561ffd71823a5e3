package com.renvalor.framework.api.pojo;

/**
 * One problem an analysis reports through its API answer.
 */
public class Problem {

	private ProblemLevel level;
	private String description;
	private String tag;

	/**
	 * The tag names the kind of problem, e.g. "Memory Leak".
	 */
	public Problem(ProblemLevel level, String description, String tag) {
		this.level = level;
		this.description = description;
		this.tag = tag;
	}

	public ProblemLevel getLevel() {
		return level;
	}

	public String getDescription() {
		return description;
	}

	public String getTag() {
		return tag;
	}
}
