package com.renvalor.ycrash.orchestrator;

import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.StringUtil;
import com.renvalor.ycrash.api.m3.M3FinServlet;
import com.renvalor.ycrash.entity.HideErrorsInRCAReport;
import com.renvalor.ycrash.entity.discard.DiscardAppSettings;
import com.renvalor.ycrash.entity.discard.DiscardRule;
import com.renvalor.ycrash.entity.discard.DiscardSettings;

import io.cyrizo.search.MatchCriteria;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.Jsoup;

public class DiscardEngine {
	private final static Logger s_logger = LogManager.getLogger(M3FinServlet.class);

	/**
	 * Checks if at least one error in the list of error statements can be
	 * displayed or not.
	 *
	 * @param errorStatements
	 * @param hideErrorRules
	 * @return true if at least one error can be displayed, false otherwise
	 */
	public static boolean canDisplayAtleastOneError(List<String> errorStatements, DiscardSettings hideErrorRules,
			String appName) {
		// A null or empty list counts as nothing to display.
		if (errorStatements == null || errorStatements.size() == 0) {
			return Boolean.FALSE;
		}

		boolean canDisplayAtleastOneError = Boolean.FALSE;
		for (String errorStatement : errorStatements) {
			// Once one error is displayable, || skips canDisplayError for the remaining
			// statements.
			canDisplayAtleastOneError = canDisplayAtleastOneError
					|| DiscardEngine.canDisplayError(errorStatement, hideErrorRules, appName);
		}
		return canDisplayAtleastOneError;
	}

	/**
	 * Checks if error message can be displayed or not based on the input error
	 * match rules.
	 *
	 * @param errorStatement - error statement from incident
	 * @param hideErrorRules - discard rules
	 * @return true if the error can be displayed, false if it is to be hidden
	 */
	public static boolean canDisplayError(String errorStatement, DiscardSettings hideErrorRules, String appName) {
		// Null rules show everything. A blank statement is hidden. Any exception leaves the error
		// displayed.
		try {
			if (hideErrorRules == null) {
				return Boolean.TRUE;
			}

			if (!StringUtil.isValid(errorStatement)) {
				return Boolean.FALSE;
			}
			// Remove all the HTML tags in the error statement that we will compare
			String errorStatementWithOutHTML = Jsoup.parse(errorStatement).text();
			List<DiscardRule> appPatterns = getMatchingAppRules(hideErrorRules.getAppSettings(), appName);
			// A matching app's rules replace the global rules entirely. An app with an empty rule
			// list hides nothing. Null global rules throw, which is caught and shows the error.
			List<DiscardRule> patterns = appPatterns != null ? appPatterns : hideErrorRules.getGlobalSettings();

			for (DiscardRule pattern : patterns) {
				if (!StringUtil.isValid(pattern.getMatchPattern())) {
					// an invalid pattern hides nothing; the rules after it are still checked
					continue;
				}
				MatchCriteria matchCriteria = pattern.getMatchCriteria() != null ? pattern.getMatchCriteria()
						: MatchCriteria.NONE;
				// With criteria NONE, the pattern is first passed through hideProblemStatements.
				// Other criteria match the raw pattern.
				String matchingString = matchCriteria == MatchCriteria.NONE
						? HideErrorsInRCAReport.hideProblemStatements(pattern.getMatchPattern())
						: pattern.getMatchPattern();
				if (MatchCriteria.isMatch(errorStatementWithOutHTML, matchingString, matchCriteria)) {
					return Boolean.FALSE;
				}
			}

		} catch (Exception e) {
			s_logger.error("Failed to hideError: " + ExceptionUtil.getDetails(e));
		}

		return Boolean.TRUE;
	}

	/**
	 * Matches app names ignoring case, and the first match wins. A null result makes the caller
	 * use the global rules.
	 */
	private static List<DiscardRule> getMatchingAppRules(List<DiscardAppSettings> appSettings, String appName) {
		try {
			if (appSettings == null || appSettings.isEmpty() || appName == null) {
				return null;
			}
			for (DiscardAppSettings appSetting : appSettings) {
				if (appSetting.getAppName().toLowerCase().equals(appName.toLowerCase())) {
					return appSetting.getPatterns();
				}
			}
		} catch (Exception e) {
			s_logger.error("Failed to match app discard issues: " + ExceptionUtil.getDetails(e));
		}
		return null;
	}
}
