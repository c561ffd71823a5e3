package io.cyrizo.parser;

import com.renvalor.util.ExceptionUtil;

import io.cyrizo.entity.Highlight;
import io.cyrizo.entity.LogAnalytics;
import io.cyrizo.entity.LogElementType;
import io.cyrizo.entity.LogLevel;
import io.cyrizo.entity.LogLineElement;
import io.cyrizo.entity.LogMetaData;
import io.cyrizo.entity.CyriZo;
import io.cyrizo.entity.MultiElementLogLine;
import io.cyrizo.util.DataFormatter;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Derives table metadata and per-line error highlighting for the table view.
 */
public class TableViewParserHelper {
    private static final Logger s_logger = LogManager.getLogger(TableViewParserHelper.class);
    public static final int MAX_LINES_TO_FIND_DATE = 100;

    /**
     * Builds metaData, finds Message column, loglevel column, class name column, timestamp column.
     * Finds out numeric columns.
     */
    protected static void buildMetaData(CyriZo cyriZo) {

        // build meta data from header
        LogElementType[] headerElements = cyriZo.getTableHeaderElements();
        // With an empty header, every index stays -1 and no numeric columns are recorded.
        int totalElements = headerElements.length;

        int timestampColIndex = -1;
        int messageColIndex = -1;
        int logLevelColIndex = -1;
        int classNameColIndex = -1;
        List<Integer> numericColIndex = new ArrayList<>();
        for (int col=0; col < totalElements; col++) {
            // an unknown last column is assumed to be the message column

            if(col == totalElements-1
                    && headerElements[col]==LogElementType.UNKNOWN) {
                // This changes the header array held by cyriZo, not a copy, so later readers of
                // the header see MESSAGE.
                headerElements[col] = LogElementType.MESSAGE;
            }
            if(headerElements[col]==LogElementType.MESSAGE) {
                // If several columns share a type, the rightmost one wins. Numeric columns are the
                // exception: all of them are kept.
                messageColIndex = col;
            }

            // handle logl evel column
            if(headerElements[col]==LogElementType.LOG_LEVEL) {
                logLevelColIndex = col;
            }

            // handle class name column
            if(headerElements[col]==LogElementType.CLASS_NAME) {
                classNameColIndex = col;
            }

            // handle timestamp column
            if(headerElements[col]==LogElementType.TIMESTAMP) {
                timestampColIndex = col;
            }

            // handle numeric column
            if(headerElements[col]==LogElementType.NUMERIC) {
                numericColIndex.add(col);
            }
        }

        // set meta data
        LogMetaData metaData = cyriZo.getMetaData();
        // Here -1 means the column is absent. The highlight methods check for it before indexing.
        metaData.setLogLevelColumnIndex(logLevelColIndex);
        metaData.setClassNameColumnIndex(classNameColIndex);
        metaData.setNumericColumnIndexes(numericColIndex);

        metaData.setMessageColumnIndex(messageColIndex);

        metaData.setTimeStampColumnIndex(timestampColIndex);
    }

    protected static void computeTotalStatements(CyriZo cyriZo) {
        // A null record list counts as zero statements.
        long totalStatements = cyriZo.getTableViewRecords() != null
                ? cyriZo.getTableViewRecords().size() : 0L;

        cyriZo.getTableViewLogAnalytics().setTotalStatements(totalStatements);
    }

    /*
    Find a timeStamp in beginning statement and one in last statement
     */
    protected static void computeDuration(CyriZo cyriZo) {
        try {
            List<MultiElementLogLine> tableViewRecords = cyriZo.getTableViewRecords();
            if (tableViewRecords == null) {
                // nothing to do
                return;
            }

            int totalRecords = tableViewRecords.size();
            int maxLines = Math.min(totalRecords, MAX_LINES_TO_FIND_DATE);

            LocalDateTime startTime = null;
            LocalDateTime endTime = null;

            // find start time
            for (int counter=0; counter < maxLines; counter++) {
                MultiElementLogLine logLine = tableViewRecords.get(counter);
                LocalDateTime ts = logLine.getTimeStamp();
                if (ts != null) {
                    startTime = ts;
                    break;
                }
            }

            // find end time
            for (int counter=1; counter <= maxLines; counter ++) {
                MultiElementLogLine logLine = tableViewRecords.get(totalRecords - counter);
                LocalDateTime ts = logLine.getTimeStamp();
                if (ts != null) {
                    endTime = ts;
                    break;
                }
            }

            // compute difference
            Duration duration = Duration.between(endTime, startTime);

            // The absolute value makes the result independent of which timestamp is earlier.
            long ms = Math.abs(duration.toMillis());
            String durationString = DataFormatter.prettyTime(ms, Boolean.FALSE);

            // set values in meta-data
            cyriZo.getTableViewLogAnalytics().setDurationInMillis(ms);
            cyriZo.getTableViewLogAnalytics().setDuration(durationString);

            String tsFormat = cyriZo.getMetaData().getTimeStampFormat();
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(tsFormat);
            String startTimeString = startTime.format(formatter);
            cyriZo.getTableViewLogAnalytics().setStartTimestamp(startTimeString);
            String endTimeString = endTime.format(formatter);
            cyriZo.getTableViewLogAnalytics().setEndTimestamp(endTimeString);

        } catch (Exception applicationException) {
            s_logger.error("Failed to setDurationTimeStamp: "
                    + ExceptionUtil.getDetails(applicationException));
        }
    }

    protected static void highlightLogLine(MultiElementLogLine logLine, CyriZo cyriZo) {

        LogMetaData metaData = cyriZo.getMetaData();
        if(metaData == null) {
            return;
        }

        if(logLine == null || logLine.isEmpty()) {
            return;
        }

        // check for error with logLevel
        logLevelHighlight(logLine, cyriZo);

        messageHighlight(logLine, cyriZo);
    }

    /**
     * Examines logLevel column to check if it has error
     */
    public static void logLevelHighlight(MultiElementLogLine logLine, CyriZo cyriZo) {
        try {
            // The metadata must be non-null here. highlightLogLine checks this before calling.
            int logLevelIndex = cyriZo.getMetaData().getLogLevelColumnIndex();
            if(logLevelIndex == -1) {
                return;
            }
            LogAnalytics logStats = cyriZo.getTableViewLogAnalytics();

            // --- column has logLevel, then set appropriate log color
            // Step 1: get LogElement representing logLevel column
            LogLineElement element = logLine.getElements().get(logLevelIndex);

            // step 2: get log level value
            boolean isError = LogLevel.isHighlight(logLine, element.getContent());

            // step 3: if normalized value is 'ERROR'
            if(isError) {
                logLine.setHighlight(Highlight.ERROR);
                // This is the only place in the table view where the error-statement count is
                // incremented.
                logStats.incrementErrorStatements();
            }
        } catch(Exception ex) {
            s_logger.error("Failed in logLevelHighlight: "
                    + ExceptionUtil.getBriefDetails(ex));
        }
    }

    /**
     * Heavy version of messageHighlight
     * Always tracks error, even if a well known pattern is found
     */
    public static void messageHighlight(MultiElementLogLine logLine, CyriZo cyriZo) {
        try {
            // --- find column with message, if there is one, then add details
            int msgIndex = cyriZo.getMetaData().getMessageColumnIndex();
            if (msgIndex == -1) {
                return;
            }

            // step 2: get element at column
            LogLineElement element = logLine.getElements().get(msgIndex);

            // step 3: track statements with error
            boolean isError = LogErrorFinder.trackErrorCount(element.getContent(),
                    logLine.getLogLevel(),
                    cyriZo.getTableViewLogAnalytics().getTopErrors());

            // step 4: if there is error, then add secondary log level
            if (isError) {
                element.setHighlight(Highlight.ERROR);
            }

        } catch(Exception ex) {
            s_logger.error("Failed in logLevelHighlight: "
                    + ExceptionUtil.getBriefDetails(ex));
        }
    }

    /**
     * Light version of messageHighlight
     * Track error only if a well known pattern is not found
     */
    public static void messageHighlight(LogLineElement messageElement,
                                        String rawLogLine,
                                        MultiElementLogLine logLine,
                                        CyriZo cyriZo) {
        try {

            // Any existing highlight, not only ERROR, skips tracking. This avoids counting the
            // same line twice.
            if (messageElement.getHighlight() != null) {
               // we already found a well know pattern for error, skip it
                return;
            }

            // track statements with error
            boolean isError = LogErrorFinder.trackErrorCount(rawLogLine,
                    logLine.getLogLevel(),
                    cyriZo.getTableViewLogAnalytics().getTopErrors());

            // if there is error, then add secondary log level
            if (isError) {
                messageElement.setHighlight(Highlight.ERROR);
            }

        } catch(Exception ex) {
            s_logger.error("Failed in logLevelHighlight: "
                    + ExceptionUtil.getBriefDetails(ex));
        }
    }
}
