/*
 * ErrorRuleEngine walks each rule's patterns, skipping a null list and invalid patterns, and tests
 * the log lines with the rule's criteria.
 */
package io.cyrizo.entity.rule;

import io.cyrizo.search.MatchCriteria;

import java.util.List;
import java.util.Objects;

/**
 * A rule that marks a log line as an error when it matches the patterns.
 */
public class LogErrorRule {
	private List<String> matchPatterns;
	private MatchCriteria matchCriteria;

	/**
	 * Leaves both fields null; a null criteria is matched as NONE, ignoring case.
	 */
	public LogErrorRule() {
	}

	public LogErrorRule(List<String> matchPatterns, MatchCriteria matchCriteria) {
		this.matchPatterns = matchPatterns;
		this.matchCriteria = matchCriteria;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LogErrorRule)) {
			return false;
		}
		LogErrorRule other = (LogErrorRule) o;
		return Objects.equals(matchPatterns, other.matchPatterns) && matchCriteria == other.matchCriteria;
	}

	@Override
	public int hashCode() {
		return Objects.hash(matchPatterns, matchCriteria);
	}

	public List<String> getMatchPatterns() {
		return matchPatterns;
	}

	public MatchCriteria getMatchCriteria() {
		return matchCriteria;
	}
}
