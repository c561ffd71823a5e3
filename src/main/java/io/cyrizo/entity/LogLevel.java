package io.cyrizo.entity;

import com.renvalor.util.StringUtil;

import io.cyrizo.search.MatchCriteria;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The log levels recognised in log lines, each with the tokens that identify it.
 */

public enum LogLevel {

    /**
     * Declaration order is the search order in getLevel: the first level with a matching token
     * wins. Reordering constants can change results.
     */
    ASSERT(new TokenMatch("A", MatchCriteria.CASE_SENSITIVE)),
    VERBOSE(new TokenMatch("V", MatchCriteria.CASE_SENSITIVE)),
    NOTICE(new TokenMatch("notice", MatchCriteria.NONE)),
    INFO(new TokenMatch("info", MatchCriteria.NONE), new TokenMatch("INF", MatchCriteria.CASE_SENSITIVE),
            new TokenMatch("I", MatchCriteria.CASE_SENSITIVE)),
    DEBUG(new TokenMatch("debug", MatchCriteria.NONE), new TokenMatch("DBG", MatchCriteria.CASE_SENSITIVE),
            new TokenMatch("D", MatchCriteria.CASE_SENSITIVE)),
    TRACE(new TokenMatch("trace", MatchCriteria.NONE)),
    ALL(new TokenMatch("all", MatchCriteria.NONE)),
    FATAL(new TokenMatch("fatal", MatchCriteria.WHOLE_WORD)),
    ERROR(new TokenMatch("error", MatchCriteria.NONE), new TokenMatch("ERR", MatchCriteria.CASE_SENSITIVE),
            new TokenMatch("E", MatchCriteria.CASE_SENSITIVE)),
    SEVERE(new TokenMatch("severe", MatchCriteria.NONE)),
    WARN(new TokenMatch("warn", MatchCriteria.NONE), new TokenMatch("WRN", MatchCriteria.CASE_SENSITIVE),
            new TokenMatch("warning", MatchCriteria.NONE), new TokenMatch("W", MatchCriteria.CASE_SENSITIVE));

    private static final Logger s_logger = LogManager.getLogger(LogLevel.class);

    /**
     * Declared after the constants, so it is initialised once they are built and their token lists
     * are filled. Holds only the multi-character tokens of FATAL, ERROR, SEVERE and WARN, in
     * lowercase, as isHighlight looks up the lowercased text.
     */
    private static Map<String, Boolean> HIGHLIGHT_TOKENS = initHighlightTokens();

    private List<TokenMatch> matchTokens;
    private List<TokenMatch> singleMatchTokens;

    /**
     * Single-character tokens are kept apart, they are only matched against single-character text.
     */
    LogLevel(TokenMatch... matchTokens) {
        this.matchTokens = new ArrayList<TokenMatch>(matchTokens.length);
        // Capacity 1, because no level here has more than one single-character token.
        singleMatchTokens = new ArrayList<TokenMatch>(1);
        for (TokenMatch matchToken: matchTokens) {
            if (matchToken.getToken().length() == 1) {
                singleMatchTokens.add(matchToken);
            } else {
                this.matchTokens.add(matchToken);
            }
        }
    }

    private static Map<String, Boolean> initHighlightTokens() {
        Map<String, Boolean> highlightTokens = new ConcurrentHashMap<String, Boolean>();

        for (TokenMatch tokenMatch: LogLevel.FATAL.matchTokens) {
            highlightTokens.put(tokenMatch.getToken().toLowerCase(), Boolean.TRUE);
        }
        for (TokenMatch tokenMatch: LogLevel.ERROR.matchTokens) {
            highlightTokens.put(tokenMatch.getToken().toLowerCase(), Boolean.TRUE);
        }
        for (TokenMatch tokenMatch: LogLevel.SEVERE.matchTokens) {
            highlightTokens.put(tokenMatch.getToken().toLowerCase(), Boolean.TRUE);
        }

        for (TokenMatch tokenMatch: LogLevel.WARN.matchTokens) {
            highlightTokens.put(tokenMatch.getToken().toLowerCase(), Boolean.TRUE);
        }
        return highlightTokens;
    }

    public static boolean isHighlight(MultiElementLogLine logLine, String text) {
        // This way we don't need to search the text.
        LogLevel logLevel = logLine.getLogLevel();
        // FATAL, ERROR and SEVERE lines are highlighted without looking at the text. WARN is
        // highlighted only when the text itself is one of its tokens.
        if ( (logLevel != null) &&
                ( (FATAL == logLevel) || (ERROR == logLevel) || SEVERE == logLevel) ) {
            return Boolean.TRUE;
        }
        // We may miss it.

        if (!StringUtil.isValid(text)) {
            return Boolean.FALSE;
        }
        //Cleanup of the text down to a single word.
        text = text.trim();
        text = text.toLowerCase();
        // After trimming and lowercasing, the text must equal a token exactly. For example, "
        // Error " matches but "error:" does not.
        if (HIGHLIGHT_TOKENS.get(text) != null) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * @return the log level or null when it was not able to find it.
     */
    public static LogLevel getLevel(String text) {
        if (!StringUtil.isValid(text)) {
            return null;
        }
        int textLength = text.length();
        for (LogLevel logLevel: LogLevel.values()) {
            // One-character text is checked only against single-character tokens, and longer text
            // only against the rest. So "E" is looked up among A, V, I, D, E and W only.
            if (textLength == 1) {
                for (TokenMatch matchToken: logLevel.singleMatchTokens) {
                    if (MatchCriteria.isMatch(text, matchToken.getToken(), matchToken.getMatchCriteria())) {
                        return logLevel;
                    }
                }
            } else {
                for (TokenMatch matchToken: logLevel.matchTokens) {
                    if (MatchCriteria.isMatch(text, matchToken.getToken(), matchToken.getMatchCriteria())) {
                        return logLevel;
                    }
                }
            }
        }
        return null;
    }
}
