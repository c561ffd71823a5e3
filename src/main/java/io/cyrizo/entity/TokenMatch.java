package io.cyrizo.entity;

import io.cyrizo.search.MatchCriteria;

/**
 * A token that identifies a log level, and how it is matched.
 */
public class TokenMatch {
	private String token;
	private MatchCriteria matchCriteria;

	public TokenMatch(String token, MatchCriteria matchCriteria) {
		this.token = token;
		this.matchCriteria = matchCriteria;
	}

	public String getToken() {
		return token;
	}

	public MatchCriteria getMatchCriteria() {
		return matchCriteria;
	}
}
