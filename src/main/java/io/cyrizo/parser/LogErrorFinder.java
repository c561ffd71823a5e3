package io.cyrizo.parser;

import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.StringUtil;

import io.cyrizo.entity.LogLevel;
import io.cyrizo.entity.StaticDelimiterType;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Detects error lines by searching for the pattern words case-insensitively, and counts each
 * extracted error message in a caller-supplied frequency map.
 */
public class LogErrorFinder {

    private static final Logger s_logger = LogManager.getLogger(LogErrorFinder.class);

    public static final String[] ERROR_PATTERNS = {"error", "exception"};

    /**
     * Built once when the class loads; isDelimiter scans this array for every character it checks.
     */
    public static final char[] DELIMITERS = initDelimiters();

    public static char[] initDelimiters() {
        // The three extra slots hold the space, double-quote and slash added after the enum
        // tokens.
        char[] delimiters = new char[StaticDelimiterType.values().length + 3];
        int counter = 0;
        for (StaticDelimiterType staticDelimiter : StaticDelimiterType.values()) {
            delimiters[counter ++] = staticDelimiter.token();
        }
        delimiters[counter ++] = ' ';
        delimiters[counter ++] = '"';
        delimiters[counter ++] = '/';

        return delimiters;
    }

    /**
     * Return true if a line has error, and records the error message in frequencyMap
     */
    public static boolean trackErrorCount(String text, LogLevel logLevel,
                                         Map<String, Integer> frequencyMap) {

        // Any runtime failure, such as a null frequencyMap, is logged and reported as no error.
        try {
            if (!StringUtil.isValid(text)) {
                return Boolean.FALSE;
            }

            // skip debug level log message because they tend to have erro pattern
            // but they don't really have error
            // also to reduce HUGE overhead of finding errors and doing several
            // indexOf/lastIndexOf in compute intensive manner
            if (logLevel == LogLevel.DEBUG || logLevel == LogLevel.VERBOSE
                    || logLevel == LogLevel.TRACE) {
                // A null level, which TextViewParser passes, is not skipped here.
                return Boolean.FALSE;
            }

            String lowerCaseText = text.toLowerCase();

            // Returns on the first counted message, so "exception" is not searched once an "error"
            // message has been counted.
            for (String errorPattern : ERROR_PATTERNS) {
                int fromIndex = 0;

                // there can be multiple occurrences of patterns
                while (hasErrorPattern(lowerCaseText, errorPattern, ++fromIndex)) {
                    // find next index
                    fromIndex = lowerCaseText.indexOf(errorPattern, fromIndex);
                    String message = extractErrorMessage(text, lowerCaseText,
                            frequencyMap, errorPattern, fromIndex);
                    if (message != null) {
                        return Boolean.TRUE;
                    }
                }
            }
        } catch (Exception applicationException) {
            s_logger.error("Failed to track error count: "
                    + ExceptionUtil.getDetails(applicationException));
        }

        return Boolean.FALSE;
    }

    private static boolean hasErrorPattern(String text, String errorPattern, int fromIndex) {
        int index = text.indexOf(errorPattern, fromIndex);
        if (index == -1) {
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    /**
     * Walks back from the match to the nearest delimiter and counts the text between them. For
     * "Caught IOException now", with the space as the delimiter, the match starts at 9, endIndex
     * is 18, and the counted message is "IOException".
     */
    private static String extractErrorMessage(String text, String lowerCaseText,
                                              Map<String, Integer> frequencyMap, String errorPattern,
                                              int index) {
        String message = null;
        String lowerCaseMessage = null;

        int endIndex = index + errorPattern.length();

        while (index >= 0) {

            char currentCharacter = text.charAt(index);

            // walk back from the match to the nearest delimiter (or start of line)
            // substrings are taken from both text and lowerCaseText so that
            // toLowerCase() is not invoked again; lowerCaseText is used so that
            // 'erroR', 'Error' and 'ERROR' are all reported as error

            if (isDelimiter(currentCharacter)) {
                message = text.substring(index + 1, endIndex);
                lowerCaseMessage = lowerCaseText.substring(index + 1, endIndex);
            } else if (index == 0) {
                message = text.substring(index, endIndex);
                lowerCaseMessage = lowerCaseText.substring(index, endIndex);
            }

            if (message != null) {
                // a bare pattern word on its own is not tracked
                if (lowerCaseMessage.equals(errorPattern)) {
                    return null;
                }

                // example: Unsuccessful: Error: DROP TABLE InsOrd4
                // the returned message should be Error: DROP TABLE InsOrd4
                message = extractErorMessageWithHint(text, message, endIndex);

                // The key keeps its original case, so "IOException" and "IOEXCEPTION" are counted
                // separately.
                frequencyMap.put(message, frequencyMap.getOrDefault(message, 0) + 1);
                return message;
            }

            index--;
        }

        return null;
    }

    /**
     * index is the position just past the match. For message "IOException" followed by ": disk
     * full", the result is "IOException: disk full".
     */
    public static String extractErorMessageWithHint(String text, String message, int index) {
        // if next character is ':', then include rest of message
        if (index >= text.length()) {
            return message;
        }

        if (text.charAt(index) != ':') {
            return message;
        }

        // example: Unsuccessful: Error: DROP TABLE InsOrd4
        // the returned message should be Error: DROP TABLE InsOrd4
        return message + text.substring(index, text.length());
    }

    private static boolean isDelimiter(char currentCharacter) {
        for (char delimiter : DELIMITERS) {
            if (currentCharacter == delimiter) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }
}
