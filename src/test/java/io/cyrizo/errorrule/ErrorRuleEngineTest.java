/*
 * Checks that ErrorRuleEngine.isErrorsFound tells whether any global rule in a Capture360Data
 * matches the log lines, and that it adds each matching pattern to the given reasons set.
 */
package io.cyrizo.errorrule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.cyrizo.entity.rule.Capture360Data;
import io.cyrizo.entity.rule.LogErrorRule;
import io.cyrizo.search.MatchCriteria;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class ErrorRuleEngineTest {

	/**
	 * Only the second line holds a rule's pattern: OutOfMemoryError, in a different case from the
	 * rule's pattern.
	 */
	private static final List<String> LOG = Arrays.asList("10:15:30 INFO started",
			"10:15:31 ERROR java.lang.OutOfMemoryError: Java heap space", "10:15:32 WARN connection refused");

	@Test
	void matchedPatternsBecomeTheReasons() {
		Capture360Data rules = new Capture360Data();
		// The lower-case pattern under NONE still matches. CASE_SENSITIVE fails against the
		// lower-case "connection refused", and WHOLE_WORD "start" fails against "started".
		rules.setGlobalSettings(Arrays.asList(new LogErrorRule(Arrays.asList("outofmemoryerror", ""), MatchCriteria.NONE),
				new LogErrorRule(Arrays.asList("Connection refused"), MatchCriteria.CASE_SENSITIVE),
				new LogErrorRule(Arrays.asList("start"), MatchCriteria.WHOLE_WORD)));
		Set<String> reasons = new TreeSet<>();
		assertTrue(ErrorRuleEngine.isErrorsFound(LOG, rules, "shop", reasons));
		// The empty pattern is listed with the matching one but does not appear among the reasons.
		assertEquals(new TreeSet<>(Arrays.asList("outofmemoryerror")), reasons);

		rules.setGlobalSettings(Arrays.asList(new LogErrorRule(Arrays.asList("Deadlock"), null)));
		assertFalse(ErrorRuleEngine.isErrorsFound(LOG, rules, "shop", new TreeSet<>()));
		// Null rules, like a rule that matches nothing, give false.
		assertFalse(ErrorRuleEngine.isErrorsFound(LOG, null, "shop", new TreeSet<>()));
	}
}
