package com.renvalor.ycrash.entity.discard;

import io.cyrizo.search.MatchCriteria;

/**
 * One hide rule: a finding of the root-cause report whose text matches the pattern is not shown.
 * A null criteria counts as NONE.
 */
public class DiscardRule {
	private String matchPattern;
	private MatchCriteria matchCriteria;

	public String getMatchPattern() {
		return matchPattern;
	}

	public MatchCriteria getMatchCriteria() {
		return matchCriteria;
	}
}
