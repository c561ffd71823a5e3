/*
 * Builds the HTML problem entries of a root-cause report and registers each one with the given
 * ProblemPrinter. Most builders follow one path: compose a message, append SEE_DETAILS, replace
 * its URL placeholder with the real details link, ask the printer for a ProblemCountDescription
 * with a fixed Pattern and a severity, add it under DEVICE or APP scope, and return it.
 * Host-metric builders also store processErrorCounter on the item and use it as the link fragment.
 * Every member is static and the class keeps no mutable state; escapeAttribute and
 * insertYCParametersInHref adjust the HTML that process and thread entries embed.
 */
package com.renvalor.ycrash.util;

import com.renvalor.diamondgc.reporter.DataFormatter;
import com.renvalor.entity.threshold.Threshold;
import com.renvalor.fastthread.entity.Pattern;
import com.renvalor.fastthread.entity.ProblemCountDescription;
import com.renvalor.fastthread.entity.ProblemScope;
import com.renvalor.fastthread.util.ProblemPrinter;
import com.renvalor.framework.api.pojo.Problem;
import com.renvalor.framework.api.pojo.ProblemLevel;
import com.renvalor.framework.entity.Severity;
import com.renvalor.heaphero.parser.PowerBroker;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.TextUtil;
import com.renvalor.ycrash.entity.discard.DiscardSettings;
import com.renvalor.ycrash.orchestrator.DiscardEngine;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RCAReportItemFactoryYC {

	/**
	 * Written to only when insertYCParametersInHref catches an exception.
	 */
	private static final Logger s_logger = LogManager.getLogger(RCAReportItemFactoryYC.class);

    /**
     * Placeholder token inside SEE_DETAILS. Each builder swaps it for a real link before the text
     * reaches the printer.
     */
    public static final String URL = "<URL>";
    
    /**
     * Details link appended to most messages. It is a compile-time constant built from URL, so it
     * still holds the placeholder until a builder calls replace or replaceAll on the composed
     * text.
     */
    public static final String SEE_DETAILS = "See the <a class=\"hyperlink underline\" href='" + URL
    		+ "'><u>detail here</u></a>.";

    public static final String PROCESS_ID = "Process Id:";
    
    /**
     * Severity follows the usage figure alone. For example, 92.5 gives DANGER and 89.9 gives
     * WARNING; the report link is the url as passed, with no fragment.
     */
    public static ProblemCountDescription buildDiskUsageItem(ProblemPrinter rcaReport, String appName /* not used*/, String url,
                                                float usage, String mountedOn, HttpServletRequest request) {
        String detailedSummary = "Disk usage is " + DataFormatter.decimalFormat(usage) + "% on " + mountedOn;
        String summary = detailedSummary + ". " + SEE_DETAILS;
        // replaceAll replaces every occurrence of the placeholder. Only the summary carries the
        // link, while detailedSummary stays link-free.
        summary = summary.replaceAll(URL, url);
        // The third and fifth text arguments are the plain sentence, and the fourth is the linked
        // one. The item is then filed under DEVICE scope.
        ProblemCountDescription rcaReportItem = rcaReport.buildProblemCountDescription(usage >= 90 ? Severity.DANGER : Severity.WARNING,
                                        Pattern.DISK_USAGE, detailedSummary, summary, detailedSummary);
        rcaReport.addProblemCount(rcaReportItem, ProblemScope.DEVICE);
        return rcaReportItem;
    }

    /**
     * Character count of PROCESS_ID, which is 11.
     */
    public static final int PROCESS_ID_LEN = PROCESS_ID.length();
    public static final String CPU_MSG = "CPU usage is greater than ";

    /**
     * The id parameter makes the anchor id unique to this entry, and processErrorCounter is both
     * stored on the item and used as the link fragment. Severity is always DANGER.
     */
    public static ProblemCountDescription buildTopCPUUsageItem(ProblemPrinter rcaReport, long processId,
                                      String url, String processCommand, int id, String appName, int processErrorCounter, HttpServletRequest request) {

        // The percentage comes from the configured threshold for this app and request, so with a
        // threshold of 80 the text reads "CPU usage is greater than 80%. ".
        String CPU_GREATER_INLINE_MSG = CPU_MSG + Threshold.CPU_PERCENTAGE.value(appName, request) + "%. ";
        String CPU_GREATER_HEADER_MSG = CPU_GREATER_INLINE_MSG + SEE_DETAILS;

        // The anchor id and the setCommand argument are built from the same id value, so the click
        // handler receives its own element's id. The process command sits in data-report-id and is
        // escaped because it is arbitrary text placed inside a double-quoted attribute.
        String summary = "<a class=\"hyperlink\" href=\"#command\" rel=\"modal:open\" id=\"topCPUCommand"
                + id + "\" data-report-id=\"" + escapeAttribute(processCommand) + "\" onclick=\"setCommand('topCPUCommand" + id
                + "');\"> " + PROCESS_ID + processId + "</a> ";
        String headerMsg = summary + CPU_GREATER_HEADER_MSG;
        // Fragment example: a url of report?id=1 with a counter of 3 becomes report?id=1#3 in the
        // details link.
        headerMsg = headerMsg.replace(URL, url + HASH + processErrorCounter);
        // Both the fourth and fifth texts begin with the process anchor, while the third holds
        // only the threshold sentence.
        ProblemCountDescription rcaReportItem = rcaReport.buildProblemCountDescription(Severity.DANGER,
                Pattern.CPU_USAGE, CPU_GREATER_INLINE_MSG, headerMsg, summary + CPU_GREATER_INLINE_MSG);
        rcaReportItem.setProcessErrorCounter(processErrorCounter);
        rcaReport.addProblemCount(rcaReportItem, ProblemScope.DEVICE);
        return rcaReportItem;
    }

    /**
     * Escapes a value for use inside an HTML attribute in a single pass, mapping the five markup
     * characters to entities and copying all other characters unchanged. A null input returns
     * null. Because '&' is escaped too, input must be raw text: an existing "&amp;" would become
     * "&amp;amp;".
     */
    private static String escapeAttribute(String value) {
        if (value == null) {
            return value;
        }
        // The initial capacity is the input length, and the builder grows as entities add
        // characters.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                // For example, the command java -Dx="a b" becomes java -Dx=&quot;a b&quot;, so the
                // value cannot close the attribute it sits in.
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static final String MEM_MSG = "Memory usage is greater than ";

    /**
     * Mirrors buildTopCPUUsageItem, using the memory threshold, Pattern.MEMORY_USAGE and the
     * topMemCommand id prefix. The anchor text has no leading space before the process label.
     */
    public static ProblemCountDescription buildTopMemoryUsageItem(ProblemPrinter rcaReport, long processId,
                                                     String url, String processCommand, int id, String appName, int processErrorCounter, HttpServletRequest request) {
        String MEMORY_GREATER_INLINE_MSG = MEM_MSG + Threshold.MEMORY_PERCENTAGE.value(appName, request) + "%. ";
        String MEMORY_GREATER_HEADER_MSG = MEMORY_GREATER_INLINE_MSG + SEE_DETAILS;

        String summary = "<a class=\"hyperlink\" href=\"#command\" rel=\"modal:open\" id=\"topMemCommand" + id
                + "\" data-report-id=\"" + escapeAttribute(processCommand) + "\" onclick=\"setCommand('topMemCommand" + id + "');\">"
                + PROCESS_ID + processId + "</a> ";
        String headerMsg = summary + MEMORY_GREATER_HEADER_MSG;
        headerMsg = headerMsg.replace(URL, url + HASH + processErrorCounter);
        ProblemCountDescription rcaReportItem = rcaReport.buildProblemCountDescription(Severity.DANGER,
                Pattern.MEMORY_USAGE, MEMORY_GREATER_INLINE_MSG, headerMsg, summary + MEMORY_GREATER_INLINE_MSG);
        rcaReportItem.setProcessErrorCounter(processErrorCounter);
        rcaReport.addProblemCount(rcaReportItem, ProblemScope.DEVICE);
        return rcaReportItem;
    }

    public static final String SYS_TIME_MSG = "System(sys) time is very high. ";

    /**
     * Static how-to anchor that opens in a new tab. Both buildSysTimeItem and
     * buildSysAndUserTimeItem use it.
     */
    public static final String SYS_TIME_FIX_URL = "<a href=\"https://blog.vendor.example/2020/11/28/system-cpu-time-sys-time-in-top\" class=\"hyperlink\" target=\"_blank\">How to solve it?</a>";


    /**
     * Uses a fixed message at WARNING severity. The third text adds the how-to link, the fourth
     * the details link with the counter fragment, and the fifth stays plain.
     */
    public static ProblemCountDescription buildSysTimeItem(ProblemPrinter rcaReport, String url,
                                    int processErrorCounter) {
        String headerMsg = SYS_TIME_MSG + SEE_DETAILS;
        headerMsg = headerMsg.replace(URL, url + HASH + processErrorCounter);
        ProblemCountDescription rcaReportItem = rcaReport.buildProblemCountDescription(Severity.WARNING,
                Pattern.SYS_TIME, SYS_TIME_MSG + SYS_TIME_FIX_URL, headerMsg, SYS_TIME_MSG);
        rcaReportItem.setProcessErrorCounter(processErrorCounter);
        rcaReport.addProblemCount(rcaReportItem, ProblemScope.DEVICE);
        return rcaReportItem;
    }

    public static final String WA_TIME_MSG = "Waiting(wa) time is very high. ";

    public static final String WA_TIME_FIX_URL = "<a href=\"https://blog.vendor.example/2020/11/28/i-o-waiting-cpu-time-wa-in-top\" class=\"hyperlink\" target=\"_blank\">How to solve it?</a>";

    /**
     * Same shape as buildSysTimeItem, with Pattern.WA_TIME and its own how-to link.
     */
    public static ProblemCountDescription buildWaTimeItem(ProblemPrinter rcaReport, String url,
                                                int processErrorCounter) {
        String headerMsg = WA_TIME_MSG + SEE_DETAILS;
        headerMsg = headerMsg.replace(URL, url + HASH + processErrorCounter);
        ProblemCountDescription rcaReportItem = rcaReport.buildProblemCountDescription(Severity.WARNING, Pattern.WA_TIME,
                        WA_TIME_MSG + WA_TIME_FIX_URL, headerMsg, WA_TIME_MSG);
        rcaReportItem.setProcessErrorCounter(processErrorCounter);
        rcaReport.addProblemCount(rcaReportItem, ProblemScope.DEVICE);
        return rcaReportItem;
    }

    public static final String ST_TIME_MSG = "Stolen (st) CPU time is very high. ";

    public static final String ST_TIME_FIX_URL = "<a href=\"https://blog.vendor.example/2020/11/28/steal-cpu-time-st-time-in-top\" class=\"hyperlink\" target=\"_blank\">How to solve it?</a>";

    /**
     * Same shape as buildSysTimeItem, with Pattern.ST_TIME and the steal-time how-to link.
     */
    public static ProblemCountDescription buildSTTimeItem(ProblemPrinter rcaReport, String url,
                                                int processErrorCounter) {
        String headerMsg = ST_TIME_MSG + SEE_DETAILS;
        headerMsg = headerMsg.replace(URL, url + HASH + processErrorCounter);
        ProblemCountDescription rcaReportItem = rcaReport.buildProblemCountDescription(Severity.WARNING, Pattern.ST_TIME,
                        ST_TIME_MSG + ST_TIME_FIX_URL, headerMsg, ST_TIME_MSG);
        rcaReportItem.setProcessErrorCounter(processErrorCounter);
        rcaReport.addProblemCount(rcaReportItem, ProblemScope.DEVICE);
        return rcaReportItem;
    }

    public static final String SI_TIME_MSG = "Software Interrupts(si) time is very high. ";

    public static final String SI_TIME_FIX_URL = "<a href=\"https://blog.vendor.example/2020/11/28/software-interrupt-time-si-time-in-top\" class=\"hyperlink\" target=\"_blank\">How to solve it?</a>";

    /**
     * Same shape as buildSysTimeItem, with Pattern.SI_TIME and the software-interrupt how-to link.
     */
    public static ProblemCountDescription buildSITimeItem(ProblemPrinter rcaReport, String url,
                                                int processErrorCounter) {
        String headerMsg = SI_TIME_MSG + SEE_DETAILS;
        headerMsg = headerMsg.replace(URL, url + HASH + processErrorCounter);
        ProblemCountDescription rcaReportItem = rcaReport.buildProblemCountDescription(Severity.WARNING, Pattern.SI_TIME,
                        SI_TIME_MSG + SI_TIME_FIX_URL, headerMsg, SI_TIME_MSG);
        rcaReportItem.setProcessErrorCounter(processErrorCounter);
        rcaReport.addProblemCount(rcaReportItem, ProblemScope.DEVICE);
        return rcaReportItem;
    }

    public static final String HI_TIME_MSG = "Hardware Interrupts(hi) time is very high. ";
    public static final String HI_TIME_FIX_URL = "<a href=\"https://blog.vendor.example/2020/11/28/hardware-interrupt-time-hi-time-in-top\" class=\"hyperlink\" target=\"_blank\">How to solve it?</a>";

    /**
     * Same shape as buildSysTimeItem, with Pattern.HI_TIME and the hardware-interrupt how-to link.
     */
    public static ProblemCountDescription buildHiItem(ProblemPrinter rcaReport, String url, int processErrorCounter) {
        String headerMsg = HI_TIME_MSG + SEE_DETAILS;
        headerMsg = headerMsg.replace(URL, url + HASH + processErrorCounter);
        ProblemCountDescription rcaReportItem = rcaReport.buildProblemCountDescription(Severity.WARNING, Pattern.HI_TIME,
                        HI_TIME_MSG + HI_TIME_FIX_URL, headerMsg, HI_TIME_MSG);
        rcaReportItem.setProcessErrorCounter(processErrorCounter);
        rcaReport.addProblemCount(rcaReportItem, ProblemScope.DEVICE);
        return rcaReportItem;
    }

    public static final String NI_TIME_MSG = "Nice(ni) value is very high. ";

    public static final String NI_TIME_FIX_URL = "<a href=\"https://blog.vendor.example/2020/11/28/nice-cpu-time-ni-time-in-top\" class=\"hyperlink\" target=\"_blank\">How to solve it?</a>";

    /**
     * Same shape as buildSysTimeItem, with Pattern.NI_VALUE and the nice-time how-to link.
     */
    public static ProblemCountDescription buildNiItem(ProblemPrinter rcaReport, String url, int processErrorCounter) {
        String headerMsg = NI_TIME_MSG + SEE_DETAILS;
        headerMsg = headerMsg.replace(URL, url + HASH + processErrorCounter);
        ProblemCountDescription rcaReportItem = rcaReport.buildProblemCountDescription(Severity.WARNING, Pattern.NI_VALUE,
                        NI_TIME_MSG + NI_TIME_FIX_URL, headerMsg, NI_TIME_MSG);
        rcaReportItem.setProcessErrorCounter(processErrorCounter);
        rcaReport.addProblemCount(rcaReportItem, ProblemScope.DEVICE);
        return rcaReportItem;
    }

    public static final String SYS_USER_TIME_MSG = "System(sys) time is greater than User(us) time. ";

    /**
     * Reuses Pattern.SYS_TIME and SYS_TIME_FIX_URL, and differs from buildSysTimeItem only in its
     * message text.
     */
    public static ProblemCountDescription buildSysAndUserTimeItem(ProblemPrinter rcaReport, String url,
                                    int processErrorCounter) {
        String headerMsg = SYS_USER_TIME_MSG + SEE_DETAILS;
        headerMsg = headerMsg.replace(URL, url + HASH + processErrorCounter);
        ProblemCountDescription rcaReportItem = rcaReport.buildProblemCountDescription(Severity.WARNING, Pattern.SYS_TIME,
                        SYS_USER_TIME_MSG + SYS_TIME_FIX_URL, headerMsg, SYS_USER_TIME_MSG);
        rcaReportItem.setProcessErrorCounter(processErrorCounter);
        rcaReport.addProblemCount(rcaReportItem, ProblemScope.DEVICE);
        return rcaReportItem;
    }

    public static final String MEM_WARN_MSG = "Free memory is less than 10% of total memory. ";

    /**
     * Has no how-to link, so the third and fifth texts are the same plain message. Severity is
     * WARNING; the 5% case is built by buildMemDangerItem.
     */
    public static ProblemCountDescription buildMemWarnItem(ProblemPrinter rcaReport, String url,
                                    int processErrorCounter) {
        String headerMsg = MEM_WARN_MSG + SEE_DETAILS;
        headerMsg = headerMsg.replace(URL, url + HASH + processErrorCounter);
        ProblemCountDescription rcaReportItem = rcaReport.buildProblemCountDescription(Severity.WARNING,
                Pattern.MEM_WARN, MEM_WARN_MSG, headerMsg, MEM_WARN_MSG);
        rcaReportItem.setProcessErrorCounter(processErrorCounter);
        rcaReport.addProblemCount(rcaReportItem, ProblemScope.DEVICE);
        return rcaReportItem;
    }
    
    public static final String MEM_USAGE_WARN_MSG = "You are utilizing only @_usedPercent_@% of memory. You can consider either adding more processes or downsizing to a smaller capacity machine.";
    
    public static ProblemCountDescription buildMemUsageWarnItem(ProblemPrinter rcaReport, String url,
            int processErrorCounter, double usedPercentage) {
    	// String.valueOf prints the double as it is: 12.5 gives "12.5", 12.0 gives "12.0", and an
    	// unrounded ratio prints all its digits, so callers round first if they want short text.
    	String detailedSummary = MEM_USAGE_WARN_MSG.replace("@_usedPercent_@", String.valueOf(usedPercentage));
        // The template ends with a period and no space, so the details link follows it directly.
        String headerMsg = detailedSummary + SEE_DETAILS;
        headerMsg = headerMsg.replace(URL, url + HASH + processErrorCounter);
        ProblemCountDescription rcaReportItem = rcaReport.buildProblemCountDescription(Severity.WARNING,
        		Pattern.MEM_WARN, detailedSummary, headerMsg, detailedSummary);
        rcaReportItem.setProcessErrorCounter(processErrorCounter);
        rcaReport.addProblemCount(rcaReportItem, ProblemScope.DEVICE);
        return rcaReportItem;
    }

    public static final String MEM_DANGER_MSG = "Free memory is less than 5% of total memory. ";

    /**
     * Same shape as buildMemWarnItem but at DANGER severity with Pattern.MEM_DANGER.
     */
    public static ProblemCountDescription buildMemDangerItem(ProblemPrinter rcaReport, String url,
                                    int processErrorCounter) {
        String headerMsg = MEM_DANGER_MSG + SEE_DETAILS;
        headerMsg = headerMsg.replace(URL, url + HASH + processErrorCounter);
        ProblemCountDescription rcaReportItem = rcaReport.buildProblemCountDescription(Severity.DANGER,
                Pattern.MEM_DANGER, MEM_DANGER_MSG, headerMsg, MEM_DANGER_MSG);
        rcaReportItem.setProcessErrorCounter(processErrorCounter);
        rcaReport.addProblemCount(rcaReportItem, ProblemScope.DEVICE);
        return rcaReportItem;
    }

    public static final String SWAP_WARN_MSG = "Used swap memory is more than 10% of total memory. ";

    /**
     * WARNING-level swap entry, with no how-to link, that follows the same counter-fragment
     * linking as the memory builders.
     */
    public static ProblemCountDescription buildSwapWarnItem(ProblemPrinter rcaReport, String url,
                                    int processErrorCounter) {
        String headerMsg = SWAP_WARN_MSG + SEE_DETAILS;
        headerMsg = headerMsg.replace(URL, url + HASH + processErrorCounter);
        ProblemCountDescription rcaReportItem = rcaReport.buildProblemCountDescription(Severity.WARNING,
                Pattern.SWAP_WARN, SWAP_WARN_MSG, headerMsg, SWAP_WARN_MSG);
        rcaReportItem.setProcessErrorCounter(processErrorCounter);
        rcaReport.addProblemCount(rcaReportItem, ProblemScope.DEVICE);
        return rcaReportItem;
    }

    /**
     * Carries no error counter, so the url is used as given. The caller's learnMoreLink is
     * appended only to the third text. Severity is always DANGER.
     */
    public static ProblemCountDescription buildPingItem(ProblemPrinter rcaReport, String url, String pingMsg, String learnMoreLink) {
        String headerMsg = pingMsg + SEE_DETAILS;
        headerMsg = headerMsg.replace(URL, url);
        ProblemCountDescription rcaReportItem = rcaReport.buildProblemCountDescription(Severity.DANGER,
                Pattern.PING_WARN, pingMsg + learnMoreLink, headerMsg, pingMsg);
        rcaReport.addProblemCount(rcaReportItem, ProblemScope.DEVICE);
        return rcaReportItem;
    }

    /**
     * Token in DMESG_MSG that buildDmesgItem replaces with the count.
     */
    public static final String ERROR_COUNT = "<ERROR_COUNT>";
    public static final String DMESG_MSG = "Kernel reported " + ERROR_COUNT;

    public static ProblemCountDescription buildDmesgItem(ProblemPrinter rcaReport, String url, int dmesgErrorCnt) {
        String dmesgMsg = DMESG_MSG.replace(ERROR_COUNT, String.valueOf(dmesgErrorCnt));
        // The plural is chosen only when the count exceeds 1. A count of 1 gives "Kernel reported
        // 1 warning. ", 3 gives "3 warnings. ", and 0 gives "0 warning. ".
        dmesgMsg += dmesgErrorCnt > 1 ? " warnings. " : " warning. ";
        String headerMsg = dmesgMsg + SEE_DETAILS;
        headerMsg = headerMsg.replace(URL, url);
        // Filed at WARNING severity under Pattern.PING_WARN with DEVICE scope, with the link-free
        // message in the third and fifth texts.
        ProblemCountDescription rcaReportItem = rcaReport.buildProblemCountDescription(Severity.WARNING,
                Pattern.PING_WARN, dmesgMsg, headerMsg, dmesgMsg);
        rcaReport.addProblemCount(rcaReportItem, ProblemScope.DEVICE);
        return rcaReportItem;
    }

    public static final String APPLOG_MSG = "Found <ERRORS> and more errors in ";

    public static ProblemCountDescription buildApplogItem(ProblemPrinter rcaReport, String url, String errors,
                                    String fileName, DiscardSettings discardRules, String appName) {
        // The errors string is inserted exactly as given, so for errors "5" and fileName app.log
        // the text reads "Found 5 and more errors in app.log log. ".
        String applogMsg = APPLOG_MSG.replace("<ERRORS>", errors) + fileName + " log. ";
        String headerMsg = applogMsg + SEE_DETAILS;
        // The file name is appended to the link's query string without encoding, so the caller
        // must pass a value that is valid in a URL.
        headerMsg = headerMsg.replace(URL, url + "&fileName=" + fileName);
        ProblemCountDescription rcaReportItem = rcaReport.buildProblemCountDescription(Severity.DANGER,
                Pattern.PING_WARN, applogMsg, headerMsg, applogMsg);

        // The discard check runs against the full header text, link included. Only entries that
        // pass it are added to the report, under APP scope.
        if (DiscardEngine.canDisplayError(headerMsg, discardRules, appName)) {
            rcaReport.addProblemCount(rcaReportItem, ProblemScope.APP);
        }

        // The item is returned even when the discard rules kept it out of the report, so callers
        // cannot tell from the return value whether it was added.
        return rcaReportItem;
    }

    public static final String DMESG_OOM_MSG = "Kernel has killed a process due to lack of memory. ";

    /**
     * Uses the same Pattern.MEM_DANGER and DANGER severity as buildMemDangerItem, but it is linked
     * to the url alone with no counter fragment.
     */
    public static ProblemCountDescription buildDmesgOOMItem(ProblemPrinter rcaReport, String url) {
        String headerMsg = DMESG_OOM_MSG + SEE_DETAILS;
        headerMsg = headerMsg.replace(URL, url);
        ProblemCountDescription rcaReportItem = rcaReport.buildProblemCountDescription(Severity.DANGER,
                Pattern.MEM_DANGER, DMESG_OOM_MSG, headerMsg, DMESG_OOM_MSG);
        rcaReport.addProblemCount(rcaReportItem, ProblemScope.DEVICE);
        return rcaReportItem;
    }

    /**
     * The caller chooses the severity. A period and a space are appended before the details link,
     * and the item is filed under APP scope with Pattern.APP_LOG_DANGER.
     */
    public static ProblemCountDescription buildAppLogItem(ProblemPrinter rcaReport, String url, String logText, Severity severity) {
        String detailedSummary = logText;
        String summary = detailedSummary + ". " + SEE_DETAILS;
        summary = summary.replaceAll(URL, url);
        ProblemCountDescription rcaReportItem = rcaReport.buildProblemCountDescription(severity,
        		Pattern.APP_LOG_DANGER, detailedSummary, summary, detailedSummary);
        rcaReport.addProblemCount(rcaReportItem, ProblemScope.APP);
        return rcaReportItem;
    }

    /**
     * Uses the single-text overload of buildProblemCountDescription, so the linked summary is the
     * only text stored. It is separated from the link by a space.
     */
    public static ProblemCountDescription buildGCItem(ProblemPrinter rcaReport, String summary, Severity severity, String url) {
        summary = summary + " " + SEE_DETAILS;
        summary = summary.replace(URL, url);
        ProblemCountDescription rcaReportItem = rcaReport.buildProblemCountDescription(severity, Pattern.GC, summary);
        rcaReport.addProblemCount(rcaReportItem, ProblemScope.APP);
        return rcaReportItem;
    }

    public static ProblemCountDescription buildThreadItem(ProblemPrinter rcaReport, ProblemLevel problemLevel,
                                             String ycParameters, String summary) {
        // Maps SEVERE to DANGER and FATAL to FATAL; every other level, null included, becomes
        // WARNING. Comparing the constant with == first means a null level cannot throw.
        Severity severity = ProblemLevel.SEVERE == problemLevel ? Severity.DANGER : ProblemLevel.FATAL == problemLevel ? Severity.FATAL : Severity.WARNING;
        // The thread summary already contains its own link, so no SEE_DETAILS is added; the yc
        // parameters are spliced into that link instead.
        summary = insertYCParametersInHref(summary, ycParameters);
        ProblemCountDescription rcaReportItem = rcaReport.buildProblemCountDescription(severity, Pattern.THREAD,
                summary);
        rcaReport.addProblemCount(rcaReportItem, ProblemScope.APP);
        return rcaReportItem;
    }

    public static ProblemCountDescription buildHDItem(ProblemPrinter rcaReport, Problem problem, String url) {
        String summary = problem.getDescription() + " " + SEE_DETAILS;
        // When the dual-process setup is configured, &reportType=matReport is added to the details
        // link.
        summary = summary.replace(URL, PowerBroker.isDualProcessConfigured() ? url + "&reportType=matReport" : url);
        // The severity is derived from the problem's own level rather than chosen here.
        Severity severity = Severity.getSeverity(problem.getLevel());
        ProblemCountDescription rcaReportItem = rcaReport.buildProblemCountDescription(severity, Pattern.HEAP, summary);
        rcaReport.addProblemCount(rcaReportItem, ProblemScope.APP);
        return rcaReportItem;
    }

    public static ProblemCountDescription buildNewHDItem(ProblemPrinter rcaReport, com.eat.model.heapproblem.Problem problem, String url) {
        // Markup is removed before special characters are encoded, so tags are dropped rather than
        // shown as text. Trimming comes last, so the 200 limit counts the encoded characters.
        String summary = TextUtil.trimStr(TextUtil.encodeSpecialCharacters(TextUtil.removeHTML(problem.getDescription())), 200, Boolean.FALSE);
        summary = summary + " " + SEE_DETAILS;
        summary = summary.replace(URL, PowerBroker.isDualProcessConfigured() ? url + "&reportType=matReport" : url);
        com.eat.model.heapproblem.Severity severity = problem.getSeverity();
        // Uses the heap-specific factory that takes the model's own Severity type, with only the
        // linked summary given and the other two texts null.
        ProblemCountDescription rcaReportItem = rcaReport.buildNewHeapProblemCountDescription(severity, Pattern.HEAP, null, summary, null);
        rcaReport.addProblemCount(rcaReportItem, ProblemScope.APP);
        return rcaReportItem;
    }

    /**
     * Helper constants for locating link attributes. insertYCParametersInHref uses HREF and HASH.
     */
    public static final String HREF = "href=";
    public static final String SINGLE_QUOTE = "'";
    public static final String DOUBLE_QUOTE = "\"";
    public static final String HASH = "#";
    public static final String HREF_SINGLE_QUOTE = HREF + SINGLE_QUOTE;
    /**
     * Both lengths are 6: href= plus one quote character.
     */
    public static final int HREF_SINGLE_QUOTE_LEN = HREF_SINGLE_QUOTE.length();
    public static final String HREF_DOUBLE_QUOTE = HREF + DOUBLE_QUOTE;
    public static final int HREF_DOUBLE_QUOTE_LEN = HREF_DOUBLE_QUOTE.length();

    // Inserts "&" + ycParameters before the first '#' that follows the first href= in the text.
    public static String insertYCParametersInHref(String summary, String ycParameters) {

        // Any exception is caught and logged, and the summary is returned unchanged. A null
        // summary therefore yields null instead of propagating the error.
        try {
            // With no href= present the text is returned untouched, so plain summaries pass
            // through.
            if (!summary.contains(HREF)) {
                return summary;
            }
            int hrefIndex = summary.indexOf(HREF);
            if (hrefIndex == -1) {
                return summary;
            }
            // The search for '#' starts at the href= position, so a '#' earlier in the text is
            // ignored. Without a '#' after href= the summary is returned unchanged.
            int hashIndex = summary.indexOf(HASH, hrefIndex);
            if (hashIndex == -1) {
                return summary;
            }
            String beforeAnchor = summary.substring(0, hashIndex);
            String AfterAnchor = summary.substring(hashIndex);
            // For example, <a href='t?a=1#x'> with parameters b=2 becomes <a href='t?a=1&b=2#x'>,
            // so the parameters join the query before the fragment.
            return beforeAnchor + "&" + ycParameters + AfterAnchor;
        } catch (Exception e) {
            // The full exception details are logged so the report can still be built with the
            // original summary.
            s_logger.error("Failed to insertYCParametersInHref: " + ExceptionUtil.getDetails(e));
            return summary;
        }
    }
}
