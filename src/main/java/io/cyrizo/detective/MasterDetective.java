package io.cyrizo.detective;

import io.cyrizo.entity.DynamicDelimiter;
import io.cyrizo.entity.LogElementType;
import io.cyrizo.entity.LogLevel;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Tells what one word of a log line is.
 */
public class MasterDetective {

	private static final Pattern NUMBER = Pattern.compile("[-+]?\\d+([.,]\\d+)?");
	// Dotted Java names whose last part starts with a capital, such as com.acme.OrderService.
	private static final Pattern CLASS_NAME = Pattern.compile("([A-Za-z_$][\\w$]*\\.)+[A-Z][\\w$]*");
	// The longest level word, "warning", has seven letters.
	private static final int MAX_LOG_LEVEL_LENGTH = 7;

	/**
	 * The word still carries the delimiter that ended it: trailing spaces, or the square brackets
	 * around it when the delimiter is SQUARE_BRACKET_END.
	 */
	public static LogElementType find(String word, DynamicDelimiter dynamicDelimiter) {
		String text = word.trim();
		boolean isBracketed = dynamicDelimiter == DynamicDelimiter.SQUARE_BRACKET_END;
		if (isBracketed) {
			text = text.substring(text.indexOf('[') + 1, text.lastIndexOf(']')).trim();
		}
		if (!text.chars().anyMatch(Character::isLetterOrDigit)) {
			return LogElementType.NO_DATA;
		}
		if (TimestampDetective.doDetect(text) != null) {
			return LogElementType.TIMESTAMP;
		}
		if (NUMBER.matcher(text).matches()) {
			return LogElementType.NUMERIC;
		}
		String name = text.endsWith(":") ? text.substring(0, text.length() - 1) : text;
		if (isLogLevel(name, isBracketed)) {
			return LogElementType.LOG_LEVEL;
		}
		if (CLASS_NAME.matcher(name).matches()) {
			return LogElementType.CLASS_NAME;
		}
		return LogElementType.UNKNOWN;
	}

	/**
	 * A level is one short word of letters, in capitals unless it stands in square brackets, that
	 * names a level: "ERROR", "W", "[notice]", but not "Calling" or "small".
	 */
	private static boolean isLogLevel(String text, boolean isBracketed) {
		if (text.isEmpty() || text.length() > MAX_LOG_LEVEL_LENGTH || !text.chars().allMatch(Character::isLetter)) {
			return false;
		}
		if (!isBracketed && !text.equals(text.toUpperCase(Locale.ROOT))) {
			return false;
		}
		return LogLevel.getLevel(text) != null;
	}
}
