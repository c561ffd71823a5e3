/*
 * Turns a crash-analysis result and the HTTP request into HTML fragments and display strings for a
 * report page. The summary builders gather problem and warning statements into <li> items and
 * report how many were produced through a caller-supplied AtomicInteger. The device summary reads
 * stored JSON device RCA lines and filters them through the discard rules, or falls back to
 * analysing the device artifacts when no stored file exists. The remaining helpers pull CPU,
 * memory, names, versions and times from metadata, top output, request parameters or the storage
 * path, and most of them return a placeholder instead of throwing. buildDeviceSummary records the
 * storage directory on the result, and time and date later parse that path.
 */
package com.renvalor.ycrash.ui;

import com.google.gson.Gson;
import com.renvalor.diamondgc.reporter.BytesFormatter;
import com.renvalor.fastthread.entity.Pattern;
import com.renvalor.fastthread.entity.ProblemCountDescription;
import com.renvalor.fastthread.util.ProblemPrinter;
import com.renvalor.framework.entity.Severity;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.StringUtil;
import com.renvalor.util.TextUtil;
import com.renvalor.ycrash.api.YCReceiverServlet;
import com.renvalor.ycrash.entity.DeviceRCA;
import com.renvalor.ycrash.entity.Workflow;
import com.renvalor.ycrash.entity.YCrashDataType;
import com.renvalor.ycrash.entity.YCrashResult;
import com.renvalor.ycrash.entity.discard.DiscardSettings;
import com.renvalor.ycrash.entity.metadata.MetaData;
import com.renvalor.ycrash.entity.storage.WhereWhenWho;
import com.renvalor.ycrash.orchestrator.DeviceReportAnalyzer;
import com.renvalor.ycrash.orchestrator.DiscardEngine;
import com.renvalor.ycrash.orchestrator.ReportBuilder;
import com.renvalor.ycrash.report.DashboardCompareReportHTMLBuilder;
import com.renvalor.ycrash.report.M3LandingPageHTMLBuilder;
import com.renvalor.ycrash.storage.StoreMan;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormatSymbols;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.Jsoup;

public class RCAHTMLBuilder {

    private static final Logger s_logger = LogManager.getLogger(RCAHTMLBuilder.class);

    public static final String NO_CONTENT           = "";
    public static final String NO_CONTENT_HYPHEN    = "-";

    public static final String NO_APP_ISSUES        = "No Major Application Issues are Found!";
    public static final String NO_DEVICE_ISSUES     = "No Major Device Issues are Found!";

    /**
     * Prepended to a single-digit hour, minute or second in timeFromStoragePath, so that "9"
     * becomes "09".
     */
    public static final String TIME_PREFIX =    "0";
    public static final String COLON       =    ":";
    public static final String NO_DATA            = "No data";

    public static final String EMPTY_STRING = "";

    public static final String N_A = "n/a";

    /**
     * Name of the request parameter read by isOnlyHeap.
     */
    public static final String ONLY_HEAP_PARAM = "onlyHeap";

    /**
     * Returns true only when an RCA report exists and at least one of its app problem or warning
     * maps has an entry. Any exception, such as a null map, is logged and treated as false.
     */
    public static boolean isAppSummaryPresent(YCrashResult ycResult) {
        try {
            if (  ycResult == null ||
                    (( ycResult != null ) && ( ycResult.getRcaReport() == null ))) {
                return Boolean.FALSE;
            }

            if ( ycResult.getRcaReport().getProblemCountMap().size() == 0 && ycResult.getRcaReport().getWarningCountMap().size() == 0 ) {
                return Boolean.FALSE;
            }

        } catch (Exception e) {
            s_logger.error("Failed to build isAppSummaryPresent(): " + ExceptionUtil.getDetails(e));
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    /**
     * Totals the statements across all effects, not the number of effects. For example, one effect
     * with 3 descriptions and another with 1 gives 4.
     */
    public static int getIssuesCount(Map<Pattern.Effect, List<ProblemCountDescription>> issues) {
        if ( (issues == null) || (issues.size() == 0) ) {
               return 0;
        }

        int count = 0;
        for (Map.Entry<Pattern.Effect, List<ProblemCountDescription>> issue : issues.entrySet()){
            count += issue.getValue().size();
        }

        return count;
    }

    /**
     * Uses whatever the RCA report already holds, without processing artifacts first, and reports
     * no count.
     */
    public static String buildAppSummary(YCrashResult ycResult) {

        try
        {
            if ( !isAppSummaryPresent(ycResult) ) {
                return "<li>" + RCAHTMLBuilder.NO_APP_ISSUES + "</li>";
            }

            ProblemPrinter rcaReport = ycResult.getRcaReport();
            StringBuilder builder = new StringBuilder();
            StringBuilder problemContent = rcaReport.buildAppProblemSummary();
            if ( problemContent != null ) {
                builder.append(problemContent);
            }

            StringBuilder warningContent = rcaReport.buildAppWarningSummary();
            if ( warningContent != null ) {
                builder.append(warningContent);
            }
            String content = builder.toString();

            // The combined problem and warning HTML goes through TextUtil with the "<hr/>" marker
            // and an empty replacement before it is returned.
            return TextUtil.replaceLastStringOccurance(content, "<hr/>", NO_CONTENT);
        }
        catch (Exception e){
            s_logger.error("Build RCA Summary: " + ExceptionUtil.getDetails(e));
        }
        // Reached only after an exception, so a failure yields an empty fragment rather than the
        // no-issues item.
        return NO_CONTENT;
    }

    /**
     * Runs the app artifact analysis with the discard rules before checking for issues, so the
     * report maps are filled when the presence check reads them.
     */
    public static String buildAppSummary(YCrashResult ycResult, HttpServletRequest request,
                                         AtomicInteger problemCount, DiscardSettings discardRules) {

        try
        {
            ReportBuilder.processAppArtifacts(ycResult, request, discardRules);
            if ( !isAppSummaryPresent(ycResult) ) {
                // On this path problemCount is left untouched, so the caller's initial value
                // stands.
                return "<li>" + RCAHTMLBuilder.NO_APP_ISSUES + "</li>";
            }

            ProblemPrinter rcaReport = ycResult.getRcaReport();
            StringBuilder builder = new StringBuilder();
            StringBuilder problemContent = rcaReport.buildAppProblemSummary();
            if ( problemContent != null ) {
                builder.append(problemContent);
            }

            StringBuilder warningContent = rcaReport.buildAppWarningSummary();
            if ( warningContent != null ) {
                builder.append(warningContent);
            }

            // Overwrites any earlier value with the sum of app problems and warnings, counted as
            // in getIssuesCount.
            problemCount.set(getIssuesCount(rcaReport.getProblemCountMap()) +
                             getIssuesCount(rcaReport.getWarningCountMap()));

            String content = builder.toString();

            return TextUtil.replaceLastStringOccurance(content, "<hr/>", NO_CONTENT);
        }
        catch (Exception e){
            s_logger.error("Build RCA Summary: " + ExceptionUtil.getDetails(e));
        }
        return NO_CONTENT;
    }

    /**
     * Same test as isAppSummaryPresent, but against the device problem and warning maps.
     */
    public static boolean isDeviceSummaryPresent(YCrashResult ycResult) {
        try {
            if (  ycResult == null ||
                    (( ycResult != null ) && ( ycResult.getRcaReport() == null ))) {
                return Boolean.FALSE;
            }

            if ( ycResult.getRcaReport().getDeviceProblemCountMap().size() == 0 &&
                    ycResult.getRcaReport().getDeviceWarningCountMap().size() == 0 ) {
                return Boolean.FALSE;
            }

        } catch (Exception e) {
            s_logger.error("Failed to build isAppSummaryPresent(): " + ExceptionUtil.getDetails(e));
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    /**
     * Analyses the device artifacts first, so the device maps are filled before they are tested
     * and printed. This fallback is used when no stored RCA file exists.
     */
    public static String buildOldReportDeviceSummary(HttpServletRequest request, YCrashResult ycResult,
                                                     AtomicInteger problemCount) {
        try
        {
            DeviceReportAnalyzer.processDeviceArtifacts(request, ycResult);

            if ( !isDeviceSummaryPresent(ycResult) ) {
                return "<li>" + RCAHTMLBuilder.NO_DEVICE_ISSUES + "</li>";
            }

            ProblemPrinter rcaReport = ycResult.getRcaReport();
            StringBuilder builder = new StringBuilder();
            StringBuilder problemContent = rcaReport.buildDeviceProblemSummary();
            if ( problemContent != null ) {
                builder.append(problemContent);
            }

            StringBuilder warningContent = rcaReport.buildDeviceWarningSummary();
            if ( warningContent != null ) {
                builder.append(warningContent);
            }
            // Uses set rather than increment, so the count covers only this report's device
            // problems and warnings.
            problemCount.set(getIssuesCount(rcaReport.getDeviceProblemCountMap()) +
                             getIssuesCount(rcaReport.getDeviceWarningCountMap()));

            // The caller, buildDeviceSummary, applies the "<hr/>" replacement to this result.
            return builder.toString();
        }
        catch (Exception e){
            s_logger.error("Build RCA Summary: " + ExceptionUtil.getDetails(e));
        }
        return NO_CONTENT;
    }

    /**
     * Builds the device summary from the stored RCA file, falling back to
     * analysing the device artifacts when no such file exists.
     */
    public static String buildDeviceSummary(HttpServletRequest request, YCrashResult ycResult,
                                            AtomicInteger problemCount, DiscardSettings discardRules) {
        // problemStatements ends up holding either the HTML built from the stored file or the
        // output of the older analysis path.
        try {

            String problemStatements = null;
            StoreMan storeMan = StoreMan.getInstance(request);
            StringBuilder storageDir = storeMan.computeStorageDir(request, Workflow.RCA);
            String storageFilePath = YCReceiverServlet.computeCrashRecordFilePath(storageDir, YCrashDataType.RCA, storeMan.separator(), request);
            // The storage directory is stored on the result because timeFromStoragePath and date
            // later read it back through getStoragePath.
            ycResult.setStoragePath(storageDir.toString());

            // If device specific RCA report is already built, use it for creating this
            if ( storeMan.doesFileExist(storageFilePath) ) {
                List<String> contents = storeMan.read(storageFilePath);

                // An existing but empty file counts as having no device issues.
                if (contents == null || contents.size() == 0) {
                    return "<li>" + RCAHTMLBuilder.NO_DEVICE_ISSUES + "</li>";
                }
                StringBuilder builder = new StringBuilder();
                // Resolved once, before the loop, because each statement is checked against the
                // discard rules for this app.
                String appName = appName(ycResult,request);

                // Each non-blank line is a separate JSON DeviceRCA record, and danger and warning
                // statements from every record are appended in file order.
                for(String content : contents) {
                    if ( !StringUtil.isValid(content) ) {
                        continue;
                    }

                    DeviceRCA rca = new Gson().fromJson(content, DeviceRCA.class);

                    buildSummary(builder, rca.getDangerStatements(), Severity.DANGER, problemCount, discardRules, appName);

                    buildSummary(builder, rca.getWarningStatements(), Severity.WARNING, problemCount, discardRules, appName);
                }
                problemStatements = builder.toString();
                // Each kept statement adds a <li> wrapper far longer than 10 characters, so a
                // shorter result means every statement was discarded or absent.
                if ( problemStatements.length() < 10) {
                    problemStatements = RCAHTMLBuilder.NO_DEVICE_ISSUES;
                    return "<li>" + problemStatements + "</li>";
                }

            }
            // older reports have no stored RCA file
            else {
                // problemCount is set inside that method rather than incremented here.
                problemStatements = buildOldReportDeviceSummary(request, ycResult, problemCount);
            }

            return TextUtil.replaceLastStringOccurance(problemStatements, "<hr/>", NO_CONTENT);
        }
        catch (Exception e){
            s_logger.error("Build RCA Summary: " + ExceptionUtil.getDetails(e));
        }

        return NO_CONTENT;
    }

    /**
     * Appends one <li> per statement that survives the discard rules and increments problemCount
     * for each, so the count adds up across calls and across records.
     */
    private static void buildSummary(StringBuilder builder, List<String> summary, Severity severity,
                                     AtomicInteger problemCount, DiscardSettings discardRules, String appName) {

        if ( summary == null || summary.size() == 0 ) {
            return;
        }

        for( String statement : summary ) {
            // Jsoup strips the markup so the discard rules match the plain text, while the
            // original HTML statement is the one that gets appended.
            if ( ! DiscardEngine.canDisplayError(Jsoup.parse(statement).text(), discardRules, appName)) {
                continue;
            }
            // DANGER maps to the issue-error class, and every other severity maps to
            // issue-warning.
            builder.append("<li class= ").
                    append((severity.equals(Severity.DANGER) ? "issue-error" : "issue-warning")).
                    append("> ").
                        append("<p>").append(statement).append("</p>").
                        append("</li>");
            problemCount.incrementAndGet();
        }
    }

    /**
     * Without top output, the value comes from the notes CPU figure divided by the core count, so
     * 200 across 4 cores gives 50. With a core count of 0 the raw figure is returned. With top
     * output, the value is the CPU of the top row keyed by the metadata process id.
     */
    public static float getCPUPercentage(YCrashResult ycResult) {
        try {
            if (ycResult.getTopResult() == null)
            {
                // cpu percentage is computed as CPU/(core count)
                return ((ycResult.getMetaData().getCpuCount() != 0) ? ycResult.getNotes().getCPU().floatValue()/ycResult.getMetaData().getCpuCount()
                        : ycResult.getNotes().getCPU().floatValue());
            }
            else
            {
                if ( ycResult.getMetaData() == null || ycResult.getTopResult() == null ) {
                    return 0;
                }

                // A process id that is not numeric, or that has no row in the table, throws and is
                // caught below, which yields 0.
                return ycResult.getTopResult().getTable().get(Long.parseLong(ycResult.getMetaData().getProcessId())).getCpu();
            }
        } catch (Exception e) {
            s_logger.error("Failed to build CPU percentage: " + ExceptionUtil.getDetails(e));
        }
        return 0;
    }

    public static float getMemoryPercentage(YCrashResult ycResult) {
        try {

            // Unlike the CPU figure, the notes memory value is returned as is, without dividing by
            // the core count.
            if (ycResult.getTopResult() == null)
            {
                return ycResult.getNotes().getMemory().floatValue();
            }
            else
            {
                if ( ycResult.getMetaData() == null || ycResult.getTopResult() == null ) {
                    return 0;
                }

                return ycResult.getTopResult().getTable().get(Long.parseLong(ycResult.getMetaData().getProcessId())).getMemory();
            }
        } catch (Exception e) {
            s_logger.error("Failed to build memory percentage: " + ExceptionUtil.getDetails(e));
        }
        return 0;
    }
    /**
     * Returns a formatted byte size rather than a number. The memory value from the notes or the
     * top row is truncated to a long and formatted by BytesFormatter.
     */
    public static String getWinMemoryPercentage(YCrashResult ycResult)
    {
        try
        {
            if (ycResult.getTopResult() == null)
            {
               return BytesFormatter.toStringInputInBytes((long)ycResult.getNotes().getMemory().floatValue());
            }
            else
            {
                if (ycResult.getMetaData() == null || ycResult.getTopResult() == null)
                {
                    // Missing metadata, like any exception below, gives the dashboard's no-data
                    // cell text.
                    return DashboardCompareReportHTMLBuilder.NO_DATA_CELL;
                }
                return BytesFormatter.toStringInputInBytes((long)ycResult.getTopResult().getTable().get(Long.parseLong(ycResult.getMetaData().getProcessId())).getMemory());
            }

        }
        catch (Exception e)
        {
            s_logger.error("Failed to build memory percentage: " + ExceptionUtil.getDetails(e));
        }
        return DashboardCompareReportHTMLBuilder.NO_DATA_CELL;
    }

    /**
     * The "de" request parameter is used only when there is no metadata. With metadata present,
     * the host name wins even if it is null.
     */
    public static String deviceName(YCrashResult result, HttpServletRequest request) {
        try {
            String deviceName = request.getParameter("de");

            if ( result.getMetaData() != null ) {
                deviceName = result.getMetaData().getHostName();
            }

            return deviceName;
        } catch (Exception e) {
            // Reached when, for example, the request or the result is null.
            return N_A;
        }
    }

    public static String appName(YCrashResult result, HttpServletRequest request) {
        try {
            String appName = request.getParameter("app");
            // The metadata app name replaces the "app" request parameter only when StringUtil
            // accepts it as valid.
            if ( result.getMetaData() != null ) {
                appName = StringUtil.isValid(result.getMetaData().getAppName()) ?  result.getMetaData().getAppName() : appName;
            }
            return appName;
        } catch (Exception e) {
            return N_A;
        }
    }

    public static String javaVersion(YCrashResult result) {
        try {
            if ( result.getMetaData() == null ) {
                return NO_DATA;
            }
            // The "java version " prefix is stripped, so only the version text is shown.
            return StringUtil.isValid(result.getMetaData().getJavaVersion()) ? result.getMetaData().getJavaVersion().replace("java version ","") : NO_DATA;
        } catch (Exception e) {
            return NO_DATA;
        }
    }

    public static String whoami(YCrashResult result) {
        try {
            if ( result.getMetaData() == null ) {
                return NO_DATA;
            }
            return StringUtil.isValid(result.getMetaData().getWhoami()) ? result.getMetaData().getWhoami() : NO_DATA;
        } catch (Exception e) {
            return NO_DATA;
        }
    }

    public static String osVersion(YCrashResult result) {
        try {
            if ( result.getMetaData() == null ) {
                return NO_DATA;
            }
            // The "OS Name: " label is stripped in the same way.
            return StringUtil.isValid(result.getMetaData().getOSVersion()) ? result.getMetaData().getOSVersion().replace("OS Name: ","")  : NO_DATA;
        } catch (Exception e) {
            return NO_DATA;
        }
    }

    /**
     * Builds a "live" link to the action-history page. The JVM value is the "de" parameter and the
     * process id joined with a hyphen, and the ts range runs from getTimeStamp(180) to
     * getTimeStamp(0).
     */
    public static String buildM3Hyperlink(YCrashResult result, HttpServletRequest request) {
        StringBuilder builder = new StringBuilder();
        try {
            MetaData metadata = result.getMetaData();
             // The whole link string is built before append is called, so any exception during
             // encoding or metadata access leaves the builder empty, and the catch returns an
             // empty string.
             builder.append("<a class=\"info-link hyperlink\" href=\"yc-m3-action-history.jsp?" +
                     "app=" + urlParam(metadata.getAppName()) +
                     "&JVM=" + urlParam(request.getParameter("de")) + "-" + urlParam(metadata.getProcessId()) +
                     "&ts=" + M3LandingPageHTMLBuilder.getTimeStamp(180,Boolean.FALSE) + "to" + M3LandingPageHTMLBuilder.getTimeStamp(0,Boolean.FALSE) +
                     "\" target=\"_blank\">live</a>");
            return builder.toString();
        } catch (Exception e) {
            return builder.toString();
        }

    }

    private static String urlParam(String value) throws UnsupportedEncodingException {
        // String.valueOf turns a null value into the text "null" before encoding, so a missing
        // value never makes the encoder throw.
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * The metadata timestamp is preferred. A blank timestamp, or any exception such as null
     * metadata, falls back to the time parsed from the storage path.
     */
    public static String time(StoreMan storeMan, YCrashResult result) {
        try {
            if ( StringUtil.isValid(result.getMetaData().getTimeStamp())) {
                return formatTime(result.getMetaData().getTimeStamp(), result.getMetaData().getTimeZone());
            }

            return timeFromStoragePath(storeMan, result);
        } catch (Exception e) {
           return timeFromStoragePath(storeMan, result);
        }
    }

    /**
     * Expects date and time separated by 'T', with a hyphenated time part and a date part whose
     * second field is the month. A time of 14-05-09 with month 03 becomes "14:05:09 " followed by
     * the zone and then "Mar' " plus the day, with month names taken from the default locale.
     */
    public static String formatTime(String timeStamp, String timezone) {
        String[] timeDate = timeStamp.split("T");
        String[] date = timeDate[0].split("-");

        StringBuilder formateTime = new StringBuilder();
        formateTime.append(timeDate[1].replace("-", COLON)).
                append(" ").
                append(StringUtil.isValid(timezone) ? timezone + " " : EMPTY_STRING).
                append(new DateFormatSymbols().getShortMonths()[Integer.valueOf(date[1]) - 1] + "' " + date[2]);

        return formateTime.toString();
    }

    /**
     * Rebuilds the display time from the WhereWhenWho fields parsed out of the stored path, using
     * the same layout as formatTime. Any parse or index failure gives "n/a".
     */
    private static String timeFromStoragePath(StoreMan storeMan, YCrashResult result) {
        try {
            String storagePath = result.getStoragePath();
            WhereWhenWho www = storeMan.generateWWW(storagePath, false);

            StringBuilder timeBuilder = new StringBuilder();
            // The ts field must have at least three hyphen-separated parts: hours, minutes and
            // seconds.
            String[] ts = www.ts.split("-");

            timeBuilder.
                    append(ts[0].length() > 1 ? ts[0] : RCAHTMLBuilder.TIME_PREFIX + ts[0]).append(RCAHTMLBuilder.COLON).
                    append(ts[1].length() > 1 ? ts[1] : RCAHTMLBuilder.TIME_PREFIX + ts[1]).append(RCAHTMLBuilder.COLON).
                    append(ts[2].length() > 1 ? ts[2] : RCAHTMLBuilder.TIME_PREFIX + ts[2]).
                    append(" ").
                    append(result.getMetaData() != null && result.getMetaData().getTimeZone() != null ? result.getMetaData().getTimeZone() + " " : RCAHTMLBuilder.EMPTY_STRING).
                    append(new DateFormatSymbols().getShortMonths()[Integer.valueOf(www.mm) - 1] + "' " + www.dd);

            return timeBuilder.toString();
        } catch (Exception e) {
            return N_A;
        }
    }

    /**
     * Gives only the month and day from the storage path, in the same "Mon' dd" form, and returns
     * an empty string on any failure.
     */
    public static String date(StoreMan storeMan, YCrashResult result) {
        try {
            String storagePath = result.getStoragePath();
            WhereWhenWho www = storeMan.generateWWW(storagePath, false);

            return new DateFormatSymbols().getShortMonths()[Integer.valueOf(www.mm) - 1] + "' " + www.dd;
        } catch (Exception e) {
            return RCAHTMLBuilder.EMPTY_STRING;
        }
    }

    public static boolean isOnlyHeap(HttpServletRequest request) {
        try {
            String param = request.getParameter(ONLY_HEAP_PARAM);
            if ( StringUtil.isValid(param) ) {
                // Boolean.valueOf is true only for "true", ignoring case, so any other non-blank
                // value gives false.
                return Boolean.valueOf(param);
            }
        } catch (Exception e) {
            s_logger.error("Failed to check whether request came only for heap dump - " + ExceptionUtil.getDetails(e));
        }
        return Boolean.FALSE;
    }
}
