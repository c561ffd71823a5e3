package io.cyrizo.detective;

import com.renvalor.util.StringUtil;

import io.cyrizo.entity.ResidentLogError;
import io.cyrizo.parser.LogErrorFinder;
import io.cyrizo.search.MatchCriteria;

/**
 * Tells whether a line looks like an error.
 */
public class ErrorDetective {

	private static final String[] SEVERE_LEVEL_WORDS = {"fatal", "severe"};

	/**
	 * True when the line mentions an error or exception in any case, holds the word FATAL or SEVERE,
	 * or matches a resident error pattern (such as "Too many open files").
	 */
	public static boolean containsError(String line) {
		if (!StringUtil.isValid(line)) {
			return false;
		}
		for (String errorPattern : LogErrorFinder.ERROR_PATTERNS) {
			if (MatchCriteria.isMatch(line, errorPattern, MatchCriteria.NONE)) {
				return true;
			}
		}
		for (String word : SEVERE_LEVEL_WORDS) {
			if (MatchCriteria.isMatch(line, word, MatchCriteria.WHOLE_WORD)) {
				return true;
			}
		}
		for (ResidentLogError residentLogError : ResidentLogError.values()) {
			if (MatchCriteria.isMatch(line, residentLogError.getMatchPattern(), residentLogError.getMatchCriteria())) {
				return true;
			}
		}
		return false;
	}
}
