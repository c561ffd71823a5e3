package io.cyrizo.errorrule;

import com.renvalor.util.StringUtil;

import io.cyrizo.entity.rule.Capture360Data;
import io.cyrizo.entity.rule.LogErrorRule;
import io.cyrizo.search.MatchCriteria;

import java.util.List;
import java.util.Set;

/**
 * Looks for errors in application log lines by the log error rules.
 */
public class ErrorRuleEngine {

	/**
	 * True when a line matches a (non-blank) pattern of a rule; each matched pattern is added to reasons. The
	 * rules are the same for every application. No lines or no rules find nothing.
	 */
	public static boolean isErrorsFound(List<String> logLines, Capture360Data rules, String appName,
			Set<String> reasons) {
		if (logLines == null || rules == null || rules.getGlobalSettings() == null) {
			return false;
		}
		boolean isErrorsFound = false;
		for (LogErrorRule rule : rules.getGlobalSettings()) {
			if (rule.getMatchPatterns() == null) {
				continue;
			}
			for (String pattern : rule.getMatchPatterns()) {
				// A blank pattern would match every line.
				if (!StringUtil.isValid(pattern)) {
					continue;
				}
				for (String line : logLines) {
					if (MatchCriteria.isMatch(line, pattern, rule.getMatchCriteria())) {
						reasons.add(pattern);
						isErrorsFound = true;
						break;
					}
				}
			}
		}
		return isErrorsFound;
	}
}
