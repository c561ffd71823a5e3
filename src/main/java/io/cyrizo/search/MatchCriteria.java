package io.cyrizo.search;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * How a pattern is looked for in a text: NONE ignores case, CASE_SENSITIVE keeps it, WHOLE_WORD
 * ignores case and wants the pattern to stand as a word of its own.
 */
public enum MatchCriteria {
	NONE, CASE_SENSITIVE, WHOLE_WORD;

	/**
	 * True when the text holds the pattern under the criteria; a null criteria counts as NONE.
	 */
	public static boolean isMatch(String text, String pattern, MatchCriteria matchCriteria) {
		if (matchCriteria == CASE_SENSITIVE) {
			return text.contains(pattern);
		}
		if (matchCriteria == WHOLE_WORD) {
			return Pattern.compile("(?<!\\w)" + Pattern.quote(pattern) + "(?!\\w)", Pattern.CASE_INSENSITIVE)
					.matcher(text).find();
		}
		return text.toLowerCase(Locale.ROOT).contains(pattern.toLowerCase(Locale.ROOT));
	}
}
