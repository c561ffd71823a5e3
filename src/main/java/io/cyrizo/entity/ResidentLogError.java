/*
 * Log error patterns, each pairing a literal phrase with the MatchCriteria that decides how it is
 * compared against log text.
 */
package io.cyrizo.entity;

import io.cyrizo.search.MatchCriteria;

/**
 * Match the pattern to identify error in log
 *
 */

public enum ResidentLogError {
    STACKOVERFLOWERROR("StackOverFlowError", MatchCriteria.NONE),
    OUTOFMEMORYERROR("OutOfMemoryError", MatchCriteria.NONE),
    IS_BLOCKED_CONNECTION("is blocked because of many connection errors", MatchCriteria.NONE),
    TOO_MANY_OPEN_FILES("Too many open files", MatchCriteria.NONE),
    TOO_MANY_CONNECTIONS("Too many connections", MatchCriteria.NONE)
    ;

    private String matchPattern;
    private MatchCriteria matchCriteria;
    ResidentLogError(String matchPattern, MatchCriteria matchCriteria)
    {
        this.matchPattern = matchPattern;
        this.matchCriteria = matchCriteria;
    }

    public MatchCriteria getMatchCriteria() {
        return matchCriteria;
    }

    /**
     * Enum constants are single shared instances, so a change made through either setter is seen
     * by every user of that constant for the rest of the run.
     */
    public void setMatchCriteria(MatchCriteria matchCriteria) {
        this.matchCriteria = matchCriteria;
    }

    public String getMatchPattern() {
        return matchPattern;
    }

    public void setMatchPattern(String matchPattern) {
        this.matchPattern = matchPattern;
    }
}
