package io.cyrizo.parser;

import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.StringUtil;

import io.cyrizo.detective.ErrorDetective;
import io.cyrizo.entity.Highlight;
import io.cyrizo.entity.LogAnalytics;
import io.cyrizo.entity.CyriZo;
import io.cyrizo.entity.SingleElementLogLine;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds one record per raw line, highlights errors, and carries error state from one line to the
 * next.
 */
public class TextViewParser implements ILogParser {
    private static final Logger s_logger = LogManager.getLogger(TextViewParser.class);

    // prefix of a stack trace line
    public static final String AT_SPACE = "at ";

    @Override
    public void parse(List<String> rawLog, CyriZo cyriZo) {
        long startTime = System.currentTimeMillis();
        LogAnalytics logStats = cyriZo.getTextViewLogAnalytics();

        boolean isCurrentStatementError = Boolean.FALSE;
        boolean isPrevStatementError = Boolean.FALSE;
        try {
        for (String rawLogLine: rawLog) {

            // step 2: make sure line is valid
            SingleElementLogLine logLine = new SingleElementLogLine(rawLogLine);
            // Records are added before the validity check, so blank or invalid lines still count
            // toward the total.
            cyriZo.addTextViewRecord(logLine);

            if ( !StringUtil.isValid(rawLogLine)) {
                continue;
            }

            //step 3: error detection logic
            //if previous line was an error, then current line is an error if it is stack trace
            if( isPrevStatementError && isStackTrace(logLine.getContent())) {
                // Stack-trace lines are highlighted without an icon and are not added to the error
                // count. They keep the error chain going, so the next "at " line is also
                // highlighted.
                logLine.setHighlight(Highlight.ERROR_WITHOUT_ICON);
                isCurrentStatementError = Boolean.TRUE;
            } else {
                if (ErrorDetective.containsError(rawLogLine)) {
                    isCurrentStatementError = Boolean.TRUE;
                    logLine.setHighlight(Highlight.ERROR);
                    logStats.incrementErrorStatements();
                    // A null level means no level is skipped inside trackErrorCount.
                    LogErrorFinder.trackErrorCount(rawLogLine, null, cyriZo.getTextViewLogAnalytics().getTopErrors());
                }
            }

            // The current flag is reset so that only an error line or its stack trace carries
            // state into the next line.
            isPrevStatementError = isCurrentStatementError ? Boolean.TRUE : Boolean.FALSE;
            isCurrentStatementError = Boolean.FALSE;
        }
        } catch (Exception applicationException) {
            s_logger.error("Failed to parse: "
                    + ExceptionUtil.getDetails(applicationException));
        } finally {

            // compute total records
            long totalStatements = cyriZo.getTextViewRecords() != null
                    ? cyriZo.getTextViewRecords().size() : 0L;
            // Runs in finally, so the total is set even if parsing stops partway.
            logStats.setTotalStatements(totalStatements);

            s_logger.info("TextViewParser took (ms): "
                    + (System.currentTimeMillis() - startTime));
        }
    }

    // Used to check if current line could be a stacktrace
    // Meant to be invoked after if we know previous line had an error
    public static boolean isStackTrace(String content) {
        // Trimming lets indented lines such as "\tat x.y()" match. A line that is just "at" does
        // not match.
        if (content.trim().startsWith(AT_SPACE)) {
            return Boolean.TRUE;
        }

        return Boolean.FALSE;
    }
}
