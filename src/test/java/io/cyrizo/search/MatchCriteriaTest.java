/*
 * Checks MatchCriteria.isMatch(text, pattern, criteria). NONE and null find the pattern anywhere,
 * ignoring case. CASE_SENSITIVE keeps case. WHOLE_WORD ignores case but needs the pattern to stand
 * alone as a word.
 */
package io.cyrizo.search;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MatchCriteriaTest {

	@Test
	void textHoldsPatternUnderEachCriteria() {
		assertTrue(MatchCriteria.isMatch("java.lang.StackOverflowError", "StackOverFlowError", MatchCriteria.NONE));
		assertTrue(MatchCriteria.isMatch("x", "X", null));
		// A pattern longer than the text cannot match.
		assertFalse(MatchCriteria.isMatch("Error", "Error: disk full", MatchCriteria.NONE));

		assertTrue(MatchCriteria.isMatch("[ERR] disk", "ERR", MatchCriteria.CASE_SENSITIVE));
		assertFalse(MatchCriteria.isMatch("err disk", "ERR", MatchCriteria.CASE_SENSITIVE));

		assertTrue(MatchCriteria.isMatch("FATAL: disk", "fatal", MatchCriteria.WHOLE_WORD));
		// "fatal" inside "nonfatal" is not a whole word.
		assertFalse(MatchCriteria.isMatch("nonfatal disk", "fatal", MatchCriteria.WHOLE_WORD));
	}
}
