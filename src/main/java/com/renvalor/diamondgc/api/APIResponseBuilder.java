/*
 * Converts a GCAnalysisResult into a GCEasyJSONResponse and serializes it in the format the caller
 * asked for. buildResponse fills each section of the response by calling the static section
 * builders in turn. Each section builder catches its own exceptions, logs them, and returns null
 * or a partly filled object, so one failing section does not stop the others. buildProblems runs a
 * chain of report builders and reads each one's fire-drill icon to sort its text into fatals,
 * problems or warnings. retrieveThroughput reads the KPI already stored on the response, so
 * buildGCKPI has to run before it, and buildSaveOnlyResponse finishes by setting the shared URL
 * and choosing the output format.
 */
package com.renvalor.diamondgc.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renvalor.common.entity.Recommendation;
import com.renvalor.diamondgc.analyzer.GCCauseStatsAnalyzer;
import com.renvalor.diamondgc.api.pojo.AllocationStall;
import com.renvalor.diamondgc.api.pojo.GCCause;
import com.renvalor.diamondgc.api.pojo.GCDurationSummary;
import com.renvalor.diamondgc.api.pojo.GCEasyJSONResponse;
import com.renvalor.diamondgc.api.pojo.GCStatistics;
import com.renvalor.diamondgc.api.pojo.GenSize;
import com.renvalor.diamondgc.api.pojo.Graphs;
import com.renvalor.diamondgc.api.pojo.Group;
import com.renvalor.diamondgc.api.pojo.JVMHeapSize;
import com.renvalor.diamondgc.api.pojo.KPI;
import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.diamondgc.entity.GCCauseData;
import com.renvalor.diamondgc.entity.GCCauseType;
import com.renvalor.diamondgc.entity.GCDurationGroup;
import com.renvalor.diamondgc.entity.GCEventCalendar;
import com.renvalor.diamondgc.entity.GCEventDateFormat;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.entity.GCStats;
import com.renvalor.diamondgc.entity.GCTimeStats;
import com.renvalor.diamondgc.entity.JVMHeapStats;
import com.renvalor.diamondgc.entity.TimeUnitType;
import com.renvalor.diamondgc.reporter.AllocationStallHTMLBuilder;
import com.renvalor.diamondgc.reporter.ApplicationWaitingHTMLBuilder;
import com.renvalor.diamondgc.reporter.BytesFormatter;
import com.renvalor.diamondgc.reporter.ConsecutiveFullGCHTMLBuilder;
import com.renvalor.diamondgc.reporter.DataFormatter;
import com.renvalor.diamondgc.reporter.EvacuationFailureIntelligence;
import com.renvalor.diamondgc.reporter.GCDurationHTMLBuilder;
import com.renvalor.diamondgc.reporter.HTMLGCReporter;
import com.renvalor.diamondgc.reporter.KPIHTMLBuilder;
import com.renvalor.diamondgc.reporter.SafePointHTMLBuilder;
import com.renvalor.diamondgc.reporter.SysMoreUserTimeHTMLBuilder;
import com.renvalor.diamondgc.reporter.ThroughputHTMLBuilder;
import com.renvalor.diamondgc.reporter.WebJSONBuilder;
import com.renvalor.diamondgc.util.GCUtil;
import com.renvalor.entity.GCThreshold;
import com.renvalor.framework.api.AcceptType;
import com.renvalor.framework.api.BaseAPIResponseBuilder;
import com.renvalor.heaphero.superpower.util.Pair;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.Statistics;
import com.renvalor.util.StringUtil;
import com.renvalor.util.UserErrorUtil;
import com.renvalor.ycrash.entity.m3.M3ActionReasons;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;
import org.json.XML;
import org.jsoup.Jsoup;

/**
 * Holds only static helpers; the logger is its only field, and no state is kept between calls.
 */
public class APIResponseBuilder extends BaseAPIResponseBuilder {
    /**
     * Every builder here reports failures through this logger, with ExceptionUtil details, instead
     * of rethrowing them.
     */
    private static final Logger s_logger = LogManager.getLogger(APIResponseBuilder.class);

    /**
     * Produces a response that carries only the shared URL, by passing a fresh empty
     * GCAnalysisResult and GCEasyJSONResponse to the four-argument overload.
     */
    public static Object buildSaveOnlyResponse(String sharedURL, AcceptType acceptType) {
        GCAnalysisResult result = new GCAnalysisResult();
        GCEasyJSONResponse response = new GCEasyJSONResponse();
        return buildSaveOnlyResponse(result, response, sharedURL, acceptType);
    }

    /**
     * Sets the same URL as both the graph URL and the web report. The return type depends on
     * acceptType: OBJECT gives a Pair of the result and a JSON string, XML gives an XML string
     * rooted at a gceasyResponse element, and every other value gives a plain JSON string.
     */
    public static Object buildSaveOnlyResponse(GCAnalysisResult result, GCEasyJSONResponse response,
                                               String sharedURL, AcceptType acceptType) {
        response.setGraphURL(sharedURL);
        response.setWebReport(sharedURL);

        switch (acceptType) {
            case OBJECT:
                // Unlike the default branch, this Gson leaves HTML escaping on and does not enable
                // special floating-point values, so the same response can serialize differently
                // here.
                String json = new Gson().toJson(response);
                return new Pair<GCAnalysisResult, String>(result, json);
            case XML:
                // org.json builds the JSONObject by reading the bean's public getters, and
                // XML.toString wraps the result in the named root element.
                JSONObject obj = new JSONObject(response);
                return XML.toString(obj, "gceasyResponse");
            default:
                // disableHtmlEscaping keeps characters such as < and & literal in the problem
                // texts. serializeSpecialFloatingPointValues lets NaN or Infinity floats, such as
                // throughput, be written out instead of making Gson throw.
                Gson gson = new GsonBuilder().disableHtmlEscaping()
                        .serializeSpecialFloatingPointValues().create();
                return gson.toJson(response);
        }
    }

    /**
     * Assembles the full response. The sections are independent except for throughput, which is
     * copied from the KPI, so the setGcKPI call must stay ahead of retrieveThroughput. The request
     * must be non-null, because getParameter is called below outside any try block.
     */
    public static Object buildResponse(GCAnalysisResult result, String sharedURL, GCThreshold threshold,
                                       AcceptType acceptType, boolean isNormalizedUnits, Graphs graphs,
                                       String PDFReport, HttpServletRequest request) {
        GCEasyJSONResponse response = new GCEasyJSONResponse();

        response.setResponseId(UserErrorUtil.getIncidentId());
        // buildProblems returns nothing; it writes fatals, problems, warnings, their tags and the
        // isProblem flag straight into the response.
        buildProblems(response, result, threshold, request);
        response.setJvmHeapSize(buildJVMHeapSize(result, isNormalizedUnits));
        response.setGcStatistics(buildGCStatistics(result, isNormalizedUnits));
        response.setGcKPI(buildGCKPI(result, request));
        response.setGcDurationSummary(buildGCDurationSummary(result));
        response.setGcCauses(buildGCCauses(result));
        response.setCommandLineFlags(buildCommandLineFlags(result));
        response.setHeapTuningTips(buildHeapTuningTips(result));
        response.setTipsToReduceGCTime(buildGCTimeReductionTips(result));
        // Reads the KPI stored by setGcKPI above. buildGCKPI always returns a KPI object, so once
        // that call has run, the KPI is present here.
        response.setThroughputPercentage(retrieveThroughput(response));
        response.setAllocationStall(buildAllocationStall(result, isNormalizedUnits));
        response.setGraphs(graphs);
        response.setPDFReport(PDFReport);
        // The parser type is added only when the isInternalInvoker request parameter passes
        // StringUtil.isValid. A call without that parameter leaves the field unset.
        if (StringUtil.isValid(request.getParameter("isInternalInvoker"))) {
            response.setParserType(result.getGcLog().getParserType());
        }
        // Passes the original result along with the filled response, so OBJECT callers receive
        // both the analysis and its JSON.
        return APIResponseBuilder.buildSaveOnlyResponse(result, response, sharedURL, acceptType);
    }

    /**
     * Builds one GCCause per key of the log's failuresCount map, using that key's count. Returns
     * null when GCCauseStatsAnalyzer.noFailures reports none, when the map yields no entries, or
     * when any step throws.
     */
    public static List<GCCause> buildGCCauses(GCAnalysisResult result) {
        try {
            GCLog gcLog = result.getGcLog();
            if (GCCauseStatsAnalyzer.noFailures(gcLog)) {
                return null;
            }
            List<GCCause> gcCauses = new ArrayList<>();
            for (Iterator<String> iterator = gcLog.getFailuresCount().keySet().iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                // lineantValueOf returns null for keys it does not recognise; in that case the raw
                // key itself becomes the display text instead of being dropped.
                GCCauseType gcCauseType = GCCauseType.lineantValueOf(key);
                String displayText = gcCauseType != null ? gcCauseType.getDisplayText() : key;
                GCCause gcCause = new GCCause(displayText, gcLog.getFailuresCount().get(key).getCount());
                gcCauses.add(gcCause);
            }
            // This second emptiness check covers a map that noFailures did not flag but that still
            // produced no causes.
            if (gcCauses.size() <= 0) {
                return null;
            }
            return gcCauses;
        } catch (Exception e) {
            APIResponseBuilder.s_logger.error("Failed to buildGCCauses: " + ExceptionUtil.getDetails(e));
            return null;
        }
    }

    /**
     * Turns each duration group into a Group whose start and end are decimal-formatted strings,
     * keeping the list order and the group's count. A null group list gives null, while an empty
     * list gives an empty summary.
     */
    public static GCDurationSummary buildGCDurationSummary(GCAnalysisResult result) {
        try {
            List<GCDurationGroup> gcDurationGroups = result.getJVMHeapStats().getGCStats().getGcDurationGroups();
            if (gcDurationGroups == null) {
                return null;
            }
            GCDurationSummary target = new GCDurationSummary();
            for (GCDurationGroup source : gcDurationGroups) {
                Group group = new Group(DataFormatter.decimalFormatAsString(source.getStart()),
                        DataFormatter.decimalFormatAsString(source.getEnd()), source.getCount());
                target.addGroup(group);
            }
            return target;
        } catch (Exception e) {
            APIResponseBuilder.s_logger.error("Failed to get command line Flags : " + ExceptionUtil.getDetails(e));
            return null;
        }
    }

    /**
     * Returns the raw command-line flag string. It returns null when the log has no flags object
     * or when reading it throws, for example because the log itself is null.
     */
    public static String buildCommandLineFlags(GCAnalysisResult result) {
        try {
            if (result.getGcLog().getCommandLineFlags() == null) {
                return null;
            }
            return result.getGcLog().getCommandLineFlags().getRawString();
        } catch (Exception e) {
            APIResponseBuilder.s_logger.error("Failed to get command line Flags : " + ExceptionUtil.getDetails(e));
            return null;
        }
    }

    /**
     * Collects only the problem statement of each heap-size recommendation. A null or empty
     * recommendation list gives null rather than an empty list, so the field can be left out of
     * the serialized output.
     */
    private static List<String> buildHeapTuningTips(GCAnalysisResult result) {
        try {
            List<String> recStrings = new ArrayList<>();
            if ((result.getJvmHeapSizeRecommendations() == null)
                    || (result.getJvmHeapSizeRecommendations().size() <= 0)) {
                return null;
            }
            for (Recommendation recommendation : result.getJvmHeapSizeRecommendations()) {
                recStrings.add(recommendation.getProblemStatement());
            }
            return recStrings;
        } catch (Exception e) {
            s_logger.error("Failed to buildHeapTuningTips: " + ExceptionUtil.getDetails(e));
            return null;
        }
    }

    /**
     * Unlike the heap tips, this returns the Recommendation objects themselves, so their full
     * structure is serialized. An empty list is turned into null.
     */
    private static List<Recommendation> buildGCTimeReductionTips(GCAnalysisResult result) {
        try {
            if ((result.getGCCauseRecommendations() == null)
                    || (result.getGCCauseRecommendations().size() <= 0)) {
                return null;
            }
            return result.getGCCauseRecommendations();
        } catch (Exception e) {
            s_logger.error("Failed to buildHeapTuningTips: " + ExceptionUtil.getDetails(e));
            return null;
        }
    }

    /**
     * Returns null when no KPI has been stored, because the resulting NullPointerException is
     * caught like any other failure.
     */
    private static Float retrieveThroughput(GCEasyJSONResponse response) {
        try {
            return response.getGcKPI().getThroughputPercentage();
        } catch (Exception e) {
            s_logger.error("Failed to buildThroughput: " + ExceptionUtil.getDetails(e));
            return null;
        }
    }

    /**
     * Leak flags go straight to fatals. Most other checks go through addProblemStatement, where
     * the builder's icon chooses between problems and warnings. Long pauses are always recorded as
     * problems. An exception in any check skips the checks after it, but everything gathered
     * before it is still written to the response.
     */
    public static void buildProblems(GCEasyJSONResponse response, GCAnalysisResult result,
                                     GCThreshold threshold, HttpServletRequest request) {
        List<String> warnings = new ArrayList<>();
        List<String> problems = new ArrayList<>();
        // A TreeSet keeps the tags sorted and removes duplicates, so checks that share a tag still
        // produce it only once.
        Set<String> problemTags = new TreeSet<>();

        List<String> fatals = new ArrayList<>();
        Set<String> fatalTags = new TreeSet<>();

        try {
            if (result.isMemoryLeak()) {
                fatals.add("Our analysis tells that your application is suffering from memory leak. "
                        + "It can cause OutOfMemoryError, JVM to freeze, poor response time and high "
                        + "CPU consumption.");
                // Both the heap leak check and the metaspace leak check add MEMORY_LEAK; if both
                // fire, there are two fatal texts but only one tag.
                fatalTags.add(M3ActionReasons.MEMORY_LEAK.getReason());
            }

            if (result.isMetaSpaceMemoryLeak()) {
                fatals.add("Our analysis tells that your application is suffering from memory leak "
                        + "in metaspace region. It can cause OutOfMemoryError, JVM to freeze, "
                        + "poor response time and high CPU consumption.");
                fatalTags.add(M3ActionReasons.MEMORY_LEAK.getReason());
            }
            ConsecutiveFullGCHTMLBuilder consecutiveFullGCHTMLBuilder = new ConsecutiveFullGCHTMLBuilder();
            consecutiveFullGCHTMLBuilder.process(result, request);
            // A valid fire-drill icon means the check was triggered; the icon's value is then
            // passed on to decide between warning and problem.
            boolean isConsecutiveFullGC = StringUtil.isValid(consecutiveFullGCHTMLBuilder.fireDrillIcon());
            if (isConsecutiveFullGC) {
                addProblemStatement(consecutiveFullGCHTMLBuilder.fireDrillIcon(), problems, problemTags, warnings,
                        "Our analysis tells that Full GCs are consecutively running in your application. It "
                                + "might cause intermittent OutOfMemoryErrors or degradation in response time "
                                + "or high CPU consumption or even make application unresponsive.",
                        M3ActionReasons.CONSECUTIVE_FULL_GC);
            }

            // The time unit comes from the analysis result and is passed to the duration builder,
            // which uses it when it builds the long-pause content.
            TimeUnitType tu = WebJSONBuilder.durationTimeUnit(result);
            GCDurationHTMLBuilder gcDurationHTMLBuilder = new GCDurationHTMLBuilder();
            gcDurationHTMLBuilder.process(result, threshold, tu, request);
            boolean isLongPause = StringUtil.isValid(gcDurationHTMLBuilder.toLongPauseIcon());
            // This branch adds to problems directly and skips addProblemStatement, so a long pause
            // is never demoted to a warning, whatever its icon.
            if (isLongPause) {
                String htmlContent = gcDurationHTMLBuilder.getTextLongPauseContent();
                // Jsoup.parse(...).text() strips the markup and returns only the visible text with
                // whitespace normalised, so the API carries plain sentences.
                String textContent = Jsoup.parse(htmlContent).text();
                problems.add(textContent);
                problemTags.add(M3ActionReasons.LONG_GC_PAUSE.getReason());
            }

            // This processed throughput builder is passed to the application-waiting, sys-time and
            // safepoint builders, so it must run before them.
            ThroughputHTMLBuilder throughputHTMLBuilder = new ThroughputHTMLBuilder();
            throughputHTMLBuilder.process(result, request);
            boolean isThroughputSuffering = StringUtil.isValid(throughputHTMLBuilder.fireDrillIcon());
            if (isThroughputSuffering) {
                String htmlContent = throughputHTMLBuilder.toThroughputContent();
                String textContent = Jsoup.parse(htmlContent).text();
                addProblemStatement(throughputHTMLBuilder.fireDrillIcon(), problems, problemTags,
                        warnings, textContent, M3ActionReasons.POOR_GC_THROUGHPUT);
            }

            ApplicationWaitingHTMLBuilder appWaitingHTMLBuilder = new ApplicationWaitingHTMLBuilder();
            appWaitingHTMLBuilder.process(result, throughputHTMLBuilder, request, false);
            boolean isAppWaiting = StringUtil.isValid(appWaitingHTMLBuilder.fireDrillIcon());
            if (isAppWaiting) {
                String htmlContent = appWaitingHTMLBuilder.toTimeAnalysisContent();
                String textContent = Jsoup.parse(htmlContent).text();
                // Several checks here share the GC tag; the TreeSet keeps a single GC entry
                // however many of them fire.
                addProblemStatement(appWaitingHTMLBuilder.fireDrillIcon(), problems,
                        problemTags, warnings, textContent, M3ActionReasons.GC);
            }

            SysMoreUserTimeHTMLBuilder sysMoreUserTimeHTMLBuilder = new SysMoreUserTimeHTMLBuilder();
            sysMoreUserTimeHTMLBuilder.process(result, throughputHTMLBuilder, request, false);
            boolean isSysTimeGreater = StringUtil.isValid(sysMoreUserTimeHTMLBuilder.fireDrillIcon());
            if (isSysTimeGreater) {
                String htmlContent = sysMoreUserTimeHTMLBuilder.toTimeAnalysisContent();
                String textContent = Jsoup.parse(htmlContent).text();
                addProblemStatement(sysMoreUserTimeHTMLBuilder.fireDrillIcon(), problems, problemTags,
                        warnings, textContent, M3ActionReasons.GC);
            }

            EvacuationFailureIntelligence evacuationFailureIntelligence = new EvacuationFailureIntelligence();
            // The evacuation-failure content is added as returned, without the Jsoup pass used for
            // the other checks.
            evacuationFailureIntelligence.process(result);
            boolean isEvacuationFailure = StringUtil.isValid(evacuationFailureIntelligence.fireDrillIcon());
            if (isEvacuationFailure) {
                String textContent = evacuationFailureIntelligence.toContent();
                addProblemStatement(evacuationFailureIntelligence.fireDrillIcon(), problems, problemTags,
                        warnings, textContent, M3ActionReasons.GC);
            }

            SafePointHTMLBuilder safePointIntelligence = new SafePointHTMLBuilder();
            safePointIntelligence.process(result, throughputHTMLBuilder, request);
            boolean isSafePointFailure = StringUtil.isValid(safePointIntelligence.fireDrillIcon());
            if (isSafePointFailure) {
                // toString is applied to the trimmed error content before parsing, because
                // Jsoup.parse takes a String.
                String htmlContent = safePointIntelligence.toTrimmedErrorContent().toString();
                String textContent = Jsoup.parse(htmlContent).text();
                addProblemStatement(safePointIntelligence.fireDrillIcon(), problems,
                        problemTags, warnings, textContent, M3ActionReasons.GC);
            }

            AllocationStallHTMLBuilder allocationStallHTMLBuilder = new AllocationStallHTMLBuilder();
            allocationStallHTMLBuilder.process(result);
            boolean isAllocationStall = StringUtil.isValid(allocationStallHTMLBuilder.fireDrillIcon());
            if (isAllocationStall) {
                String htmlContent = allocationStallHTMLBuilder.getTrimmedContent().toString();
                String textContent = Jsoup.parse(htmlContent).text();
                addProblemStatement(allocationStallHTMLBuilder.fireDrillIcon(), problems, problemTags,
                        warnings, textContent, M3ActionReasons.ALLOCATION_STALL);
            }

        } catch (Exception e) {
            // Swallowing the exception here lets the partial lists below still reach the response.
            s_logger.error("Failed to buildProblems : " + ExceptionUtil.getDetails(e));
        }
        // Lists are set only when non-empty, so a clean analysis leaves the fatal and problem
        // fields unset instead of holding empty lists.
        if (fatals.size() > 0) {
            response.setFatals(fatals);
            response.setFatalTags(fatalTags);
        }

        if (problems.size() > 0) {
            response.setProblem(problems);
            response.setProblemTags(problemTags);
        }

        // Warnings alone do not set isProblem. For example, a warning-level throughput icon with
        // no other findings gives false.
        response.setIsProblem(problems.size() > 0 || fatals.size() > 0);

        if (warnings.size() > 0) {
            response.setWarnings(warnings);
        }
    }

    /**
     * The comparison is called on HTMLGCReporter.warning(), so a null icon does not throw and is
     * treated as a problem. Only problems add the reason tag; warnings are stored without a tag.
     */
    public static void addProblemStatement(String fireDrillIcon, List<String> problems, Set<String> problemTags,
                                           List<String> warnings, String statement, M3ActionReasons m3ActionReason) {
        if (HTMLGCReporter.warning().equals(fireDrillIcon)) {
            warnings.add(statement);
        } else {
            problems.add(statement);
            problemTags.add(m3ActionReason.getReason());
        }
    }

    /**
     * Each region (young, old, perm, metaspace, total) is filled only when its allocated size is
     * non-null and above zero, and its peak is formatted next to it. A null result or null heap
     * stats gives null. An exception partway through returns the regions already set.
     */
    public static JVMHeapSize buildJVMHeapSize(GCAnalysisResult result, boolean isNormalizedUnits) {
        if (result == null) {
            return null;
        }
        JVMHeapSize heapSize = new JVMHeapSize();
        try {
            JVMHeapStats heapStats = result.getJVMHeapStats();
            if (heapStats == null) {
                return null;
            }
            // For example, a young generation size of 0 leaves youngGen unset, so that region is
            // left out of the response.
            if ((heapStats.getYoungGenSize() != null) && (heapStats.getYoungGenSize() > 0)) {
                String allocatedSize = BytesFormatter.toString(heapStats.getYoungGenSize(), isNormalizedUnits);
                String peakSize = BytesFormatter.toString(heapStats.getPeakYoungGenSize(), isNormalizedUnits);
                heapSize.setYoungGen(new GenSize(allocatedSize, peakSize));
            }

            if ((heapStats.getOldGenSize() != null) && (heapStats.getOldGenSize() > 0)) {
                String allocatedSize = BytesFormatter.toString(heapStats.getOldGenSize(), isNormalizedUnits);
                String peakSize = BytesFormatter.toString(heapStats.getPeakOldGenSize(), isNormalizedUnits);
                heapSize.setOldGen(new GenSize(allocatedSize, peakSize));
            }

            if ((heapStats.getPermGenSize() != null) && (heapStats.getPermGenSize() > 0)) {
                String allocatedSize = BytesFormatter.toString(heapStats.getPermGenSize(), isNormalizedUnits);
                String peakSize = BytesFormatter.toString(heapStats.getPeakPermGenSize(), isNormalizedUnits);
                heapSize.setPermGen(new GenSize(allocatedSize, peakSize));
            }

            if ((heapStats.getMetaSpaceSize() != null) && (heapStats.getMetaSpaceSize() > 0)) {
                String allocatedSize = BytesFormatter.toString(heapStats.getMetaSpaceSize(), isNormalizedUnits);
                String peakSize = BytesFormatter.toString(heapStats.getPeakMetaSpaceSize(), isNormalizedUnits);
                heapSize.setMetaSpace(new GenSize(allocatedSize, peakSize));
            }

            if ((heapStats.getOverallSize() != null) && (heapStats.getOverallSize() > 0)) {
                String allocatedSize = BytesFormatter.toString(heapStats.getOverallSize(), isNormalizedUnits);
                String peakSize = BytesFormatter.toString(heapStats.getPeakOverallSize(), isNormalizedUnits);
                heapSize.setTotal(new GenSize(allocatedSize, peakSize));
            }
        } catch (Exception e) {
            s_logger.error("Failed to buildJVMHeapSize : " + ExceptionUtil.getDetails(e));
        }
        return heapSize;
    }

    /**
     * Always returns a GCStatistics object. If a step throws, the fields set before it stay and
     * the rest are left unset, because the outer catch only logs.
     */
    public static GCStatistics buildGCStatistics(GCAnalysisResult result, boolean isNormalizedUnits) {
        GCStatistics gcStatistics = new GCStatistics();

        try {
            // The rates start at 0 so that the formatting below still runs if the rate calculation
            // fails.
            float creationRate = 0;
            float promotionRate = 0;

            JVMHeapStats heapStats = result.getJVMHeapStats();
            GCLog gcLog = result.getGcLog();
            GCStats source = heapStats.getGCStats();

            try {
                long rawJVMDuration = GCUtil.rawJVMDuration(gcLog);
                // Each total is multiplied by 1000 and then divided by the raw JVM duration, and
                // the result is labelled per second below. For example, 2,000,000 bytes over a
                // duration of 4000 gives 500,000. Any exception here is logged and leaves both
                // rates at 0.
                creationRate = (heapStats.getTotalCreatedObjectsSize() * 1000) / (rawJVMDuration);
                promotionRate = (heapStats.getTotalPromotedObjectsSize() * 1000) / (rawJVMDuration);
            } catch (Exception e) {
                s_logger.error("Failed to get calculate creation/Promotion Rate: " + ExceptionUtil.getDetails(e));
            }

            try {
                GCEventCalendar startTimestamp = gcLog.getStartTimeStamp();
                // Only timestamps in the ABSOLUTE date format are reported. Any other format
                // leaves the start and end timestamp fields unset.
                if ((startTimestamp != null) && (startTimestamp.getDateFormat() == GCEventDateFormat.ABSOLUTE)) {
                    gcStatistics.setStartTimestamp(startTimestamp.toStringWithTZString());
                }

                GCEventCalendar endTimestamp = gcLog.getEndTimeStamp();
                if ((endTimestamp != null) && (endTimestamp.getDateFormat() == GCEventDateFormat.ABSOLUTE)) {
                    gcStatistics.setEndTimestamp(endTimestamp.toStringWithTZString());
                }
            } catch (Exception e) {
                s_logger.error("Failed to get calculate creation/Promotion Rate: " + ExceptionUtil.getDetails(e));
            }

            // The rates are cast to long before formatting. A formatter result of "n/a" becomes
            // null so the field is dropped; any other value gets a "/sec" suffix.
            String avgAllocationRate = BytesFormatter.toString((long) creationRate, isNormalizedUnits);
            String avgPromotionRate = BytesFormatter.toString((long) promotionRate, isNormalizedUnits);
            if (!"n/a".equals(avgAllocationRate)) {
                avgAllocationRate = avgAllocationRate + "/sec";
            } else {
                avgAllocationRate = null;
            }
            if (!"n/a".equals(avgPromotionRate)) {
                avgPromotionRate = avgPromotionRate + "/sec";
            } else {
                avgPromotionRate = null;
            }


            gcStatistics.setTotalCreatedBytes(BytesFormatter.toString(heapStats.getTotalCreatedObjectsSize(),
                    isNormalizedUnits));
            gcStatistics.setTotalPromotedSize(BytesFormatter.toString(heapStats.getTotalPromotedObjectsSize(),
                    isNormalizedUnits));
            gcStatistics.setMeasurementDuration(GCUtil.toJVMDurationPrettyFormat(gcLog, isNormalizedUnits));
            gcStatistics.setAvgAllocationRate(avgAllocationRate);
            gcStatistics.setAvgPromotionRate(avgPromotionRate);

            // With at least one young GC, every minor statistic is filled in. Otherwise only the
            // count is set, to "0", and the time fields stay unset.
            if (source.getYoungGCCount() > 0) {
                gcStatistics.setMinorGCCount(String.valueOf(source.getYoungGCCount()));
                gcStatistics.setMinorGCReclaimedSize(BytesFormatter.toString(source.getYoungGCReclaimedSize(),
                        isNormalizedUnits));
                // The GC times are multiplied by 1000 before prettyTime; for example, a cumulative
                // time of 1.5 is passed as 1500.
                gcStatistics.setMinorGCTotalTime(io.cyrizo.util.DataFormatter.prettyTime(
                        (source.getYoungGCCumulativeTime() * 1000), isNormalizedUnits));
                gcStatistics.setMinorGCAvgTime(io.cyrizo.util.DataFormatter.prettyTime(
                        (source.getYoungGCAvgTime() * 1000), isNormalizedUnits));
                gcStatistics.setMinorGCAvgTimeStdDeviation(Statistics.computeStdDev(source.getYoungGCTimes(),
                        isNormalizedUnits));

                gcStatistics.setMinorGCMinTIme(io.cyrizo.util.DataFormatter.prettyTime((source.getYoungGCMinTime() * 1000),
                        isNormalizedUnits));
                gcStatistics.setMinorGCMaxTime(io.cyrizo.util.DataFormatter.prettyTime((source.getYoungGCMaxTime() * 1000),
                        isNormalizedUnits));

                // The average interval is computed from the summed intervals and the number of
                // valid intervals, not from the GC count.
                gcStatistics.setMinorGCIntervalAvgTime(Statistics.computeAvgTime(source.getTotalYoungGCInterval(),
                        source.getValidYoungGCIntervalCount(), isNormalizedUnits));
            } else {
                gcStatistics.setMinorGCCount("0");
            }

            // Full GCs follow the same pattern as minor GCs: all fields are filled when the count
            // is above zero, and only a "0" count is set otherwise.
            if (source.getFullGCCount() > 0) {
                gcStatistics.setFullGCCount(String.valueOf(source.getFullGCCount()));
                gcStatistics.setFullGCReclaimedSize(BytesFormatter.toString(source.getFullGCReclaimedSize(), isNormalizedUnits));
                gcStatistics.setFullGCTotalTime(io.cyrizo.util.DataFormatter.prettyTime((source.getFullGCCumulativeTime() * 1000),
                        isNormalizedUnits));
                gcStatistics.setFullGCAvgTime(io.cyrizo.util.DataFormatter.prettyTime((source.getFullGCAvgTime() * 1000), isNormalizedUnits));
                gcStatistics.setFullGCAvgTimeStdDeviation(Statistics.computeStdDev(source.getFullGCTimes(), isNormalizedUnits));

                gcStatistics.setFullGCMinTIme(io.cyrizo.util.DataFormatter.prettyTime((source.getFullGCMinTime() * 1000),
                        isNormalizedUnits));
                gcStatistics.setFullGCMaxTime(io.cyrizo.util.DataFormatter.prettyTime((source.getFullGCMaxTime() * 1000),
                        isNormalizedUnits));

                gcStatistics.setFullGCIntervalAvgTime(Statistics.computeAvgTime(source.getTotalFullGCInterval(),
                        source.getValidFullGCIntervalCount(), isNormalizedUnits));
            } else {
                gcStatistics.setFullGCCount("0");
            }
        } catch (Exception e) {
            s_logger.error("Failed to buildGCStatistics : " + ExceptionUtil.getDetails(e));
        }
        return gcStatistics;
    }

    /**
     * Returns null when the heap stats have no allocation-stall data or when any step throws. The
     * total, average, minimum and maximum are each scaled by 1000 before prettyTime, and the
     * standard deviation is computed from the per-event times.
     */
    public static AllocationStall buildAllocationStall(GCAnalysisResult result, boolean isNormalizedUnits) {
        try {
            GCTimeStats source = result.getJVMHeapStats().getAllocationStallStats();
            if (source == null) {
                return null;
            }
            AllocationStall target = new AllocationStall();
            target.setTotalTime(io.cyrizo.util.DataFormatter.prettyTime((source.getTotalTime() * 1000), isNormalizedUnits));
            target.setAvgTime(io.cyrizo.util.DataFormatter.prettyTime((source.getAvgTime() * 1000), isNormalizedUnits));
            target.setMinTime(io.cyrizo.util.DataFormatter.prettyTime((source.getMinTime() * 1000), isNormalizedUnits));
            target.setMaxTime(io.cyrizo.util.DataFormatter.prettyTime((source.getMaxTime() * 1000), isNormalizedUnits));
            target.setStdDevTime(Statistics.computeStdDev(source.getGcTimes(), isNormalizedUnits));
            return target;
        } catch (Exception e) {
            APIResponseBuilder.s_logger.error("Failed to buildAllocationStall: " + ExceptionUtil.getDetails(e));
            return null;
        }
    }

    /**
     * Processes its own ThroughputHTMLBuilder, separate from the one in buildProblems. If a step
     * throws, the KPI is still returned, with the values set before the failure and the rest left
     * unset.
     */
    public static KPI buildGCKPI(GCAnalysisResult result, HttpServletRequest request) {
        KPI gcKPI = new KPI();

        try {
            ThroughputHTMLBuilder throughputHTMLBuilder = new ThroughputHTMLBuilder();
            throughputHTMLBuilder.process(result, request);
            // Throughput comes from the processed builder, while the average and maximum pause
            // times are computed directly from the result.
            Float throughput = KPIHTMLBuilder.calculateThroughputFloat(throughputHTMLBuilder);
            Float avgPauseTime = KPIHTMLBuilder.computeAvgLatency(result);
            Float maxPauseTime = KPIHTMLBuilder.computeMaxLatency(result);

            gcKPI.setThroughputPercentage(throughput);
            gcKPI.setAveragePauseTime(avgPauseTime);
            gcKPI.setMaxPauseTime(maxPauseTime);
        } catch (Exception e) {
            s_logger.error("Failed to buildGCKPI: " + ExceptionUtil.getDetails(e));
        }

        return gcKPI;
    }

}
