// Stand-in: a type of an outside heap-analysis engine that can't be had (see README, stubs/).
package com.eat.model.heapproblem;

/**
 * One problem the heap-analysis engine found; its description may hold HTML.
 */
public class Problem {

	private String description;
	private Severity severity;

	public String getDescription() {
		return description;
	}

	public Severity getSeverity() {
		return severity;
	}
}
