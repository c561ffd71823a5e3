/*
 * Turns captured device artifacts into analysis results and HTML fragments for a crash report. The
 * artifacts are top, ps, df, vmstat, netstat, ping, kernel, dmesg and access-log text. Most entry
 * points resolve a per-request storage directory through StoreMan, read the artifact file, pick a
 * parser, run an analyzer and store the outcome on a shared YCrashResult. Problems they detect are
 * added to a ProblemPrinter RCA report. The analyzeX methods instead take raw lines directly,
 * while the do*Analysis(result, rcaReport, dirPath, request) helpers do the file-based work and
 * catch and log their own exceptions, so one failing artifact does not stop the others. Dmesg
 * entries become escaped HTML table rows, flagged when they fall in the thirty minutes before the
 * incident time from the request's ts parameter, when ErrorDetective sees an error, or when they
 * mention out-of-memory.
 */
package com.renvalor.ycrash.orchestrator;

import com.renvalor.fastthread.entity.ProblemCountDescription;
import com.renvalor.fastthread.util.ProblemPrinter;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.StringUtil;
import com.renvalor.ycrash.analyzer.AccessLogAnalyzer;
import com.renvalor.ycrash.analyzer.DFAnalyzer;
import com.renvalor.ycrash.analyzer.NetstatAnalyzer;
import com.renvalor.ycrash.analyzer.TopAnalyzer;
import com.renvalor.ycrash.analyzer.VMStatAnalyzer;
import com.renvalor.ycrash.api.YCReceiverServlet;
import com.renvalor.ycrash.entity.KernelData;
import com.renvalor.ycrash.entity.PingData;
import com.renvalor.ycrash.entity.Workflow;
import com.renvalor.ycrash.entity.YCrashDataType;
import com.renvalor.ycrash.entity.YCrashResult;
import com.renvalor.ycrash.entity.accesslog.AccessLog;
import com.renvalor.ycrash.entity.accesslog.analysis.AccessLogAnalysisResult;
import com.renvalor.ycrash.entity.df.DFData;
import com.renvalor.ycrash.entity.dmesg.DmesgData;
import com.renvalor.ycrash.entity.metadata.MetaData;
import com.renvalor.ycrash.entity.netstat.NetstatData;
import com.renvalor.ycrash.entity.netstat.analysis.NetstatAnalysisResult;
import com.renvalor.ycrash.entity.ps.PSTable;
import com.renvalor.ycrash.entity.top.TopData;
import com.renvalor.ycrash.entity.top.analysis.TaskTableRow;
import com.renvalor.ycrash.entity.top.analysis.TopAnalysisResult;
import com.renvalor.ycrash.entity.vmstat.VMStatData;
import com.renvalor.ycrash.entity.vmstat.analysis.VMStatAnalysisResult;
import com.renvalor.ycrash.parser.AccessLogParser;
import com.renvalor.ycrash.parser.DiskUsageParser;
import com.renvalor.ycrash.parser.DiskUsageParserFactory;
import com.renvalor.ycrash.parser.KernelParser;
import com.renvalor.ycrash.parser.NetstatParser;
import com.renvalor.ycrash.parser.PSParser;
import com.renvalor.ycrash.parser.PingParser;
import com.renvalor.ycrash.parser.TopParser;
import com.renvalor.ycrash.parser.TopParserFactory;
import com.renvalor.ycrash.parser.dmesg.DmesgParser;
import com.renvalor.ycrash.parser.dmesg.DmesgParserFactory;
import com.renvalor.ycrash.parser.vmstat.VMStatParserFactory;
import com.renvalor.ycrash.report.NetworkHTMLBuilder;
import com.renvalor.ycrash.report.ReportURL;
import com.renvalor.ycrash.storage.StoreMan;
import com.renvalor.ycrash.util.RCAReportItemFactoryYC;

import io.cyrizo.detective.ErrorDetective;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeviceReportAnalyzer {

    private static final Logger s_logger = LogManager.getLogger(DeviceReportAnalyzer.class);

    /**
     * One day in milliseconds: 24*60*60 = 86,400 as int, then times 1000L gives 86,400,000 as a
     * long.
     */
    public static final long DAY = 24 * 60 * 60 * 1000L;


    /**
     * Stored as the dmesg HTML when the dmesg file does not exist or the chosen parser returns no
     * entries.
     */
    public static final String DMESG_ERROR = "<p class=\"dmesg\">Dmesg was not captured!</p>";

    /**
     * The three out-of-memory markers that containsOOM looks for as case-sensitive substrings of a
     * dmesg description.
     */
    public static final String OUTOFMEMORY = "Out of memory";
    public static final String OOM = "oom";
    public static final String OUT_OF_MEMORY = "out_of_memory";
    /**
     * Icon markup is prepended inside the description cell before the escaped text; the trailing
     * spaces separate the icon from the text.
     */
    public static final String WARNING_ICON = "<img src=\"assets/globally-shared/images/icon-warning.svg\" class=\"icon icon-warning\" alt=\"warning-icon\">  ";
    public static final String ERROR_ICON = "<img src=\"assets/globally-shared/images/icon-error.svg\" class=\"icon icon-error\" alt=\"error-icon\">  ";
    /**
     * Used together with GOOGLE_LEARN_LINK as the single RCA ping item when the ping header is
     * GOOGLE and its times fail NetworkHTMLBuilder.isValidPingData.
     */
    public static final String GOOGLE_PING_ERROR = "Failed to connect with google.com. ";
    public static final String GOOGLE_LEARN_LINK = "<a class=\"color-green\" href=\"#learn-more\" rel=\"modal:open\">Learn More</a>";
    public static final String GOOGLE = "google.com";


    /**
     * Analyzes top output handed in as lines, with no ps table, then appends the monitored
     * process's CPU and memory to the notes file. Any failure is logged and a result is still
     * returned, with whatever was set before the failure.
     */
    public static YCrashResult analyzeTop(List<String> content, HttpServletRequest request) {
        YCrashResult result = new YCrashResult();
        try {
            ProblemPrinter rcaReport = new ProblemPrinter(Boolean.TRUE);
            result.setRcaReport(rcaReport);


            // The factory inspects the content to choose the parser for its output format.
            TopParser topParser = TopParserFactory.chooseParser(content);
            List<TopData> topDatas = topParser.parse(content);
            TopAnalysisResult topResult = TopAnalyzer.analyze(topDatas, null, rcaReport, request);
            result.setTopResult(topResult);
            // Runs after setTopResult, so a failure while writing notes does not lose the top
            // analysis already stored on the result.
            writeCPUMemoryToNotes(request, topResult);
        } catch (Exception e) {
            s_logger.error("Failed to do top analysis, because: " + ExceptionUtil.getDetails(e));
        }
        return result;
    }

    /**
     * Looks up the process id from the stored RCA metadata in the top table and appends CPU=,
     * memory= and osType= lines to the notes crash record. A missing PID row, a non-numeric
     * process id or a storage error is caught and only logged.
     */
    private static void writeCPUMemoryToNotes(HttpServletRequest request, TopAnalysisResult topResult) {
        try {
            StoreMan storeMan = StoreMan.getInstance(request);
            StringBuilder storageDir = storeMan.computeStorageDir(request, Workflow.RCA);
            MetaData metaData = storeMan.readMetaData(storageDir.toString());
            // The table is keyed by a long PID, so the metadata's string id is parsed first; if
            // top did not capture that PID, row is null and the next line throws into the catch.
            TaskTableRow row = topResult.getTable().get(Long.parseLong(metaData.getProcessId()));
            String notesFilePath = YCReceiverServlet.computeCrashRecordFilePath(storageDir, YCrashDataType.NOTES, storeMan.separator(), request);
            storeMan.createOrAppend(notesFilePath, Arrays.asList("CPU=" + row.getCpu(), "memory=" + row.getMemory(), "osType=" + topResult.getTopDataType()));

        } catch (Exception e) {
            s_logger.error("Failed to write CPU and memory to notes.txt, because: " + ExceptionUtil.getDetails(e));
        }
    }

    /**
     * Same parse-then-analyze steps as doDFAnalysis, but on supplied lines and without a try
     * block, so parser or analyzer exceptions reach the caller instead of being logged.
     */
    public static YCrashResult analyzeDF(List<String> content, HttpServletRequest request) {
        ProblemPrinter rcaReport = new ProblemPrinter(Boolean.TRUE);
        YCrashResult result = new YCrashResult();
        result.setRcaReport(rcaReport);
        DiskUsageParser diskUsageParser = DiskUsageParserFactory.chooseDiskUsageParser(content);
        List<DFData> dfDatas = diskUsageParser.parse(content);
        dfDatas = DFAnalyzer.analyze(dfDatas, rcaReport, request);
        result.setDfDatas(dfDatas);
        return result;
    }

    /**
     * Wraps processDmesg for lines supplied directly. A missing or unparsable ts parameter, or any
     * other failure, is logged and the result is returned with only the RCA report set.
     */
    public static YCrashResult analyzeDmesg(List<String> contents, HttpServletRequest request) {
        YCrashResult result = new YCrashResult();
        try {
            ProblemPrinter rcaReport = new ProblemPrinter(Boolean.TRUE);
            result.setRcaReport(rcaReport);

            processDmesg(result, rcaReport, request, contents);

        } catch (Exception e) {
            s_logger.error("Failed to analyze applog.txt, because: " + ExceptionUtil.getDetails(e));
        }
        return result;
    }

    /**
     * Wraps processPing for supplied ping lines; failures are logged and the returned result keeps
     * only its RCA report.
     */
    public static YCrashResult analyzePing(List<String> contents, HttpServletRequest request) {
        YCrashResult result = new YCrashResult();
        try {
            ProblemPrinter rcaReport = new ProblemPrinter(Boolean.TRUE);
            result.setRcaReport(rcaReport);

            processPing(result, rcaReport, request, contents);

        } catch (Exception e) {
            s_logger.error("Failed to analyze applog.txt, because: " + ExceptionUtil.getDetails(e));
        }
        return result;
    }

    /**
     * Runs the full device analysis into the caller's result and returns that same object. The
     * outer catch only covers setup failures, such as resolving the storage directory, because
     * each helper catches its own errors.
     */
    public static YCrashResult processDeviceArtifacts(HttpServletRequest request, YCrashResult result) throws IOException, ServletException {
        try {


            // A fresh report replaces any report already on the result, so all five analyses add
            // their items to this one printer.
            ProblemPrinter rcaReport = new ProblemPrinter(Boolean.TRUE);
            result.setRcaReport(rcaReport);
            StoreMan storeMan = StoreMan.getInstance(request);
            String storagePath = storeMan.computeStorageDir(request, Workflow.RCA).toString();
            result.setStoragePath(storagePath);

            // Each helper probes for its own file, so missing artifacts are skipped. Netstat also
            // triggers ping analysis, and kernel also triggers dmesg rendering.
            doDFAnalysis(result, rcaReport, storagePath, request);
            doVMStatAnalysis(storeMan, result, storagePath);
            doTopAnalysis(result, rcaReport, storagePath, request);
            doNetstatAnalysis(result, rcaReport, storagePath, request);
            doKernelAnalysis(result, rcaReport, storagePath, request);


        } catch (Exception e) {
            s_logger.error("Failed to process yc report request: " + ExceptionUtil.getDetails(e));
        }

        return result;
    }

    /**
     * Resolves the directory for the given workflow and runs only top analysis. Returns null only
     * when setup throws; a missing top file yields a result whose top result is null.
     */
    public static YCrashResult doTopAnalysis(HttpServletRequest request, Workflow workflow) {

        try {
            StoreMan storeMan = StoreMan.getInstance(request);
            YCrashResult result = new YCrashResult();
            ProblemPrinter rcaReport = new ProblemPrinter(Boolean.TRUE);
            result.setRcaReport(rcaReport);

            String dirPath = storeMan.computeStorageDir(request, workflow).toString();

            doTopAnalysis(result, rcaReport, dirPath, request);

            return result;
        } catch (Exception e) {
            s_logger.error("Failed to do doTopAnalysis: " + ExceptionUtil.getDetails(e));
            return null;
        }
    }

    /**
     * Parses and analyzes the top file in dirPath, enriched with the ps table when a ps file is
     * also present. Errors are logged and leave the result's top result unchanged.
     */
    public static void doTopAnalysis(YCrashResult result, ProblemPrinter rcaReport, String dirPath, HttpServletRequest request) {
        try {
            StoreMan storeMan = StoreMan.getInstance(request);

            if (storeMan.doesFileExist(dirPath + YCrashDataType.TOP.fileName())) {
                // ps is optional: without its file the analyzer receives null for the process
                // table.
                PSTable psData = null;
                if (storeMan.doesFileExist(dirPath + YCrashDataType.PS.fileName())) {
                    List<String> psContent = storeMan.read(dirPath + YCrashDataType.PS.fileName());
                    psData = PSParser.parse(psContent);
                }
                List<String> content = storeMan.read(dirPath + YCrashDataType.TOP.fileName());
                TopParser topParser = TopParserFactory.chooseParser(content);
                List<TopData> topDatas = topParser.parse(content);
                TopAnalysisResult topResult = TopAnalyzer.analyze(topDatas, psData, rcaReport, request);

                result.setTopResult(topResult);
            } else {
                // Clears any earlier top result so a missing file is visible as null to the
                // report.
                result.setTopResult(null);
            }
        } catch (Exception e) {
            s_logger.error("Failed to do top analysis, because: " + ExceptionUtil.getDetails(e));
        }
    }

    /**
     * Parses the kernel file when present and always renders dmesg, which has its own existence
     * check. Without a kernel file the kernel field is set to null after dmesg is read.
     */
    public static void doKernelAnalysis(YCrashResult result, ProblemPrinter rcaReport, String dirPath, HttpServletRequest request) {
        try {
            StoreMan storeMan = StoreMan.getInstance(request);

            if (storeMan.doesFileExist(dirPath + YCrashDataType.KERNEL.fileName())) {
                List<String> content = storeMan.read(dirPath + YCrashDataType.KERNEL.fileName());
                processKernel(result, content);

                readDmesg(result, rcaReport, dirPath, request);
            } else {
                readDmesg(result, rcaReport, dirPath, request);
                result.setKernel(null);
            }
        } catch (Exception e) {
            s_logger.error("Failed to do kernel analysis, because: " + ExceptionUtil.getDetails(e));
        }
    }

    /**
     * Kernel data is only parsed and stored; it adds nothing to the RCA report.
     */
    private static void processKernel(YCrashResult result, List<String> content) {
        KernelData kernelData = KernelParser.parse(content);
        result.setKernel(kernelData);
    }

    /**
     * Builds a standalone result for kernel and dmesg analysis in the given workflow. The report
     * is attached after analysis, so dmesg items written into it are still included; returns null
     * only if setup throws.
     */
    public static YCrashResult doKernelAnalysis(HttpServletRequest request, Workflow workflow) {

        try {
            StoreMan storeMan = StoreMan.getInstance(request);
            YCrashResult result = new YCrashResult();
            ProblemPrinter rcaReport = new ProblemPrinter(Boolean.TRUE);
            String dirPath = storeMan.computeStorageDir(request, workflow).toString();
            doKernelAnalysis(result, rcaReport, dirPath, request);
            result.setRcaReport(rcaReport);
            return result;

        } catch (Exception e) {
            s_logger.error("Failed to do doTopAnalysis: " + ExceptionUtil.getDetails(e));
            return null;
        }
    }

    /**
     * Standalone netstat and ping analysis for a workflow, with a fresh report attached
     * afterwards; returns null only if setup throws.
     */
    public static YCrashResult doNetStatAnalysis(HttpServletRequest request, Workflow workflow) {

        try {
            StoreMan storeMan = StoreMan.getInstance(request);
            YCrashResult result = new YCrashResult();
            ProblemPrinter rcaReport = new ProblemPrinter(Boolean.TRUE);
            String dirPath = storeMan.computeStorageDir(request, workflow).toString();
            doNetstatAnalysis(result, rcaReport, dirPath, request);
            result.setRcaReport(rcaReport);
            return result;

        } catch (Exception e) {
            s_logger.error("Failed to do doTopAnalysis: " + ExceptionUtil.getDetails(e));
            return null;
        }
    }

    /**
     * Standalone vmstat analysis, always in the RCA workflow, and it also fills the top result.
     * The printer passed for top analysis is not stored, so the returned result carries no RCA
     * report.
     */
    public static YCrashResult doVMStatAnalysis(HttpServletRequest request) {

        try {
            StoreMan storeMan = StoreMan.getInstance(request);
            YCrashResult result = new YCrashResult();
            String dirPath = storeMan.computeStorageDir(request, Workflow.RCA).toString();
            doVMStatAnalysis(storeMan, result, dirPath);
            doTopAnalysis(result, new ProblemPrinter(true), dirPath, request);
            return result;
        } catch (Exception e) {
            s_logger.error("Failed to do doVMStatAnalysis: " + ExceptionUtil.getDetails(e));
            return null;
        }
    }

    /**
     * Standalone access-log analysis for a workflow; no RCA report is created. Returns null only
     * if setup throws.
     */
    public static YCrashResult doAccessLogAnalysis(HttpServletRequest request, Workflow workflow) {

        try {
            StoreMan storeMan = StoreMan.getInstance(request);
            YCrashResult result = new YCrashResult();
            String dirPath = storeMan.computeStorageDir(request, workflow).toString();
            doAccessLogAnalysis(storeMan, result, dirPath);
            return result;
        } catch (Exception e) {
            s_logger.error("Failed to do doVMStatAnalysis: " + ExceptionUtil.getDetails(e));
            return null;
        }
    }


    /**
     * Silently does nothing when the access-log file is absent. When the parser returns null, the
     * result's access-log field is left untouched.
     */
    public static void doAccessLogAnalysis(StoreMan storeMan, YCrashResult result, String dirPath) {
        try {

            if (!storeMan.doesFileExist(dirPath + YCrashDataType.ACCESS_LOG.fileName())) {
                return;
            }

            List<String> content = storeMan.read(dirPath + YCrashDataType.ACCESS_LOG.fileName());
            AccessLog accessLogData = AccessLogParser.parse(content);
            if (accessLogData != null) {
                AccessLogAnalysisResult accessLogAnalysisResult = AccessLogAnalyzer.analyze(accessLogData);
                result.setAccessLogAnalysisResult(accessLogAnalysisResult);
            }
        } catch (Exception e) {
            s_logger.error("Failed to do accesslog analysis, because: " + ExceptionUtil.getDetails(e));
        }
    }

    /**
     * Reads the vmstat file if present, chooses a parser from its content and stores the analysis
     * only for non-null parsed data. vmstat adds no RCA report items here.
     */
    public static void doVMStatAnalysis(StoreMan storeMan, YCrashResult result, String dirPath) {
        try {

            if (!storeMan.doesFileExist(dirPath + YCrashDataType.VMSTAT.fileName())) {
                return;
            }

            List<String> content = storeMan.read(dirPath + YCrashDataType.VMSTAT.fileName());
            VMStatData data = VMStatParserFactory.chooseParser(content).parse(content);
            if (data != null) {
                VMStatAnalysisResult vmStatResult = VMStatAnalyzer.analyze(data);
                result.setVmStatResult(vmStatResult);
            }
        } catch (Exception e) {
            s_logger.error("Failed to do VMStatAnalysis, because: " + ExceptionUtil.getDetails(e));
        }
    }

    /**
     * Shows the DMESG_ERROR placeholder when the dmesg file is absent, otherwise delegates to
     * processDmesg. A bad ts parameter or parse failure is logged and leaves dmesg unset.
     */
    public static void readDmesg(YCrashResult result, ProblemPrinter rcaReport, String dirPath, HttpServletRequest request) {
        try {
            StoreMan storeMan = StoreMan.getInstance(request);
            if (!storeMan.doesFileExist(dirPath + YCrashDataType.DMESG.fileName())) {
                result.setDmesg(DMESG_ERROR);
                return;
            }

            List<String> content = storeMan.read(dirPath + YCrashDataType.DMESG.fileName());
            processDmesg(result, rcaReport, request, content);
        } catch (Exception e) {
            s_logger.error("Failed to read dmesg.txt, because: " + ExceptionUtil.getDetails(e));
        }
    }

    /**
     * Renders parsed dmesg entries as HTML rows on the result, dispatching on the OS type of the
     * first entry only. Needs the request's ts parameter in yyyy-MM-dd'T'HH-mm-ss form (time
     * fields separated by hyphens); a missing or malformed value throws out of this method. An OS
     * type matching none of the three cases leaves dmesg unset.
     */
    public static void processDmesg(YCrashResult result, ProblemPrinter rcaReport, HttpServletRequest request, List<String> content) throws ParseException {
        DmesgParser dmesgParser = DmesgParserFactory.chooseParser(content);
        List<DmesgData> dmesgDatas = dmesgParser.parse(content);
        if (dmesgDatas.isEmpty()) {
            result.setDmesg(DMESG_ERROR);
        } else {
            // ts is parsed only when there are entries, so an empty dmesg never needs a valid ts.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss");
            Date incidentDate = format.parse(request.getParameter("ts"));

            // The kernel report URL is passed to each builder so the RCA items it creates link
            // back to the kernel section.
            String url = ReportURL.kernel.get(request);

            switch (dmesgDatas.get(0).getOsType()) {
                case WINDOWS:
                    buildWindowsDmesg(dmesgDatas, result, incidentDate, rcaReport, url, content);
                    break;
                case LINUX:
                    buildLinuxDmesg(dmesgDatas, result, incidentDate, rcaReport, url);
                    break;
                case MAC:
                    buildMacDmesg(dmesgDatas, result, incidentDate, rcaReport, url);
                    break;
            }
        }
    }

    /**
     * Builds one table row per entry: an escaped timestamp cell, then a cell with icons, the
     * escaped description and, if in the incident window, a minutes-before note. Linux timestamps
     * are parsed with a full pattern that includes the year. Report items are one OOM item at most
     * and one summary item carrying the warning count.
     */
    private static void buildLinuxDmesg(List<DmesgData> dmesgDatas, YCrashResult result, Date incidentDate, ProblemPrinter rcaReport, String url) {
        Date thirtyMinBefore = getThirtyMinBefore(incidentDate);

        // True until the first OOM entry, so buildDmesgOOMItem runs at most once per call however
        // many OOM lines exist.
        boolean isOOMAdded = true;
        int errorCount = 0;
        StringBuilder builder = new StringBuilder();
        for (DmesgData dmesgData : dmesgDatas) {
            // A null or invalid timestamp leaves the first cell empty rather than failing the row.
            builder.append("<tr class=\"item\">").append("<td class=\"dmesg\">").append(StringUtil.isValid(dmesgData.getTimeStamp()) ? escapeHtml(dmesgData.getTimeStamp()) : "").append("</td><td>");

            AtomicInteger minDifference = new AtomicInteger(0);
            // minDifference is filled by the call as an out-parameter, even for entries outside
            // the window.
            boolean isBetweenThrityMin = isBetweenThrityMin(incidentDate, thirtyMinBefore, dmesgData.getTimeStamp(), minDifference, "EEE MMM dd HH:mm:ss yyyy");
            // An entry in the thirty-minute window counts as a warning unless it is an OOM line.
            // Any entry ErrorDetective flags counts regardless of time, so an in-window OOM line
            // is counted only if ErrorDetective flags it.
            if ((isBetweenThrityMin
                    && !containsOOM(dmesgData.getDescription())) || ErrorDetective.containsError(dmesgData.getDescription())) {
                builder.append(WARNING_ICON);
                errorCount++;
            }
            // An OOM line can carry both icons: the warning above when ErrorDetective flags it,
            // and the error icon below.
            if (isOOMAdded && containsOOM(dmesgData.getDescription())) {
                isOOMAdded = false;
                RCAReportItemFactoryYC.buildDmesgOOMItem(rcaReport, url);
            }
            if (containsOOM(dmesgData.getDescription())) {
                builder.append(ERROR_ICON);
            }
            builder.append(escapeHtml(dmesgData.getDescription()));

            // Example: incident at 10:00:00 and entry at 09:45:20 differ by 880,000 ms, which
            // truncates to 14 minutes.
            if (isBetweenThrityMin) {
                builder.append("<p class=\"color-red\">Kernel reported this issue " + minDifference.get() + " minutes before the data was captured.</p>");
            }
            builder.append("</td>").append("</tr>");
        }
        // The summary item is added only when at least one row got a warning icon, and it carries
        // that count.
        if (errorCount != 0) {
            RCAReportItemFactoryYC.buildDmesgItem(rcaReport, url, errorCount);
        }
        result.setDmesg(builder.toString());
    }

    /**
     * Same row layout and flag rules as the Linux builder, with Windows timestamps in MM/dd/yyyy
     * HH:mm:ss. When the parser marked the first entry as raw data, the original lines are dumped
     * instead and no report items are added.
     */
    private static void buildWindowsDmesg(List<DmesgData> dmesgDatas, YCrashResult result, Date incidentDate, ProblemPrinter rcaReport, String url, List<String> content) {
        StringBuilder builder = new StringBuilder();

        // Raw output is shown unparsed, so no timestamps exist to compare with the incident.
        if (dmesgDatas.get(0).isRawData()) {
            buildWindowsCPDmesg(content, builder);
            result.setDmesg(builder.toString());
            return;
        }

        Date thirtyMinBefore = getThirtyMinBefore(incidentDate);

        boolean isOOMAdded = true;
        int errorCount = 0;

        for (DmesgData dmesgData : dmesgDatas) {
            builder.append("<tr class=\"item\">").append("<td class=\"dmesg\">").append(StringUtil.isValid(dmesgData.getTimeStamp()) ? escapeHtml(dmesgData.getTimeStamp()) : "").append("</td><td>");

            AtomicInteger minDifference = new AtomicInteger(0);
            boolean isBetweenThrityMin = isBetweenThrityMin(incidentDate, thirtyMinBefore, dmesgData.getTimeStamp(), minDifference, "MM/dd/yyyy HH:mm:ss");
            if ((isBetweenThrityMin
                    && !containsOOM(dmesgData.getDescription())) || ErrorDetective.containsError(dmesgData.getDescription())) {
                builder.append(WARNING_ICON);
                errorCount++;
            }
            if (isOOMAdded && containsOOM(dmesgData.getDescription())) {
                isOOMAdded = false;
                RCAReportItemFactoryYC.buildDmesgOOMItem(rcaReport, url);
            }
            if (containsOOM(dmesgData.getDescription())) {
                builder.append(ERROR_ICON);
            }
            builder.append(escapeHtml(dmesgData.getDescription()));

            if (isBetweenThrityMin) {
                builder.append("<p class=\"color-red\">Kernel reported this issue " + minDifference.get() + " minutes before the data was captured.</p>");
            }
            builder.append("</td>").append("</tr>");
        }
        if (errorCount != 0) {
            RCAReportItemFactoryYC.buildDmesgItem(rcaReport, url, errorCount);
        }
        result.setDmesg(builder.toString());
    }

    /**
     * Emits a single row whose cell holds every original line as its own escaped paragraph.
     */
    private static void buildWindowsCPDmesg(List<String> content, StringBuilder builder) {
        builder.append("<tr class=\"item\">").append("<td style=\"text-align:left;\">");
        for (String line : content) {
            // Lines starting with Event[ get extra top padding so each event block is visually
            // separated.
            builder.append("<p " + ((line.startsWith("Event[") ? "style=\"padding-top:15px;\"" : "")) + ">").append(escapeHtml(line)).append("</p>");
        }
        builder.append("</td>").append("</tr>");
    }

    /**
     * Same row layout and flag rules as the Linux builder, using a Mac timestamp pattern with no
     * year. When entries use the default decimal timestamp form, they are listed plainly with no
     * window checks or report items.
     */
    private static void buildMacDmesg(List<DmesgData> dmesgDatas, YCrashResult result, Date incidentDate, ProblemPrinter rcaReport, String url) {
        StringBuilder builder = new StringBuilder();

        if (isMacDefaultDmesg(dmesgDatas)) {
            buildMacDefaultDmesg(dmesgDatas, builder);
            result.setDmesg(builder.toString());
            return;
        }

        Date thirtyMinBefore = getThirtyMinBefore(incidentDate);

        boolean isOOMAdded = true;
        int errorCount = 0;
        for (DmesgData dmesgData : dmesgDatas) {

            builder.append("<tr class=\"item\">").append("<td class=\"dmesg\">").append(StringUtil.isValid(dmesgData.getTimeStamp()) ? escapeHtml(dmesgData.getTimeStamp()) : "").append("</td><td>");

            AtomicInteger minDifference = new AtomicInteger(0);
            // This pattern has no year field, so the parsed date starts in 1970 and
            // isBetweenThrityMin moves it into the incident's year.
            boolean isBetweenThrityMin = isBetweenThrityMin(incidentDate, thirtyMinBefore, dmesgData.getTimeStamp(), minDifference, "MMM dd HH:mm:ss");
            if ((isBetweenThrityMin
                    && !containsOOM(dmesgData.getDescription())) || ErrorDetective.containsError(dmesgData.getDescription())) {
                builder.append(WARNING_ICON);
                errorCount++;
            }
            if (isOOMAdded && containsOOM(dmesgData.getDescription())) {
                isOOMAdded = false;
                RCAReportItemFactoryYC.buildDmesgOOMItem(rcaReport, url);
            }
            if (containsOOM(dmesgData.getDescription())) {
                builder.append(ERROR_ICON);
            }
            builder.append(escapeHtml(dmesgData.getDescription()));

            if (isBetweenThrityMin) {
                builder.append("<p class=\"color-red\">Kernel reported this issue " + minDifference.get() + " minutes before the data was captured.</p>");
            }
            builder.append("</td>").append("</tr>");
        }
        if (errorCount != 0) {
            RCAReportItemFactoryYC.buildDmesgItem(rcaReport, url, errorCount);
        }
        result.setDmesg(builder.toString());
    }

    /**
     * Decides from the first entry with a valid timestamp only: true when it contains digits, a
     * dot and digits, as in 12345.678. Returns false when no entry has a valid timestamp or the
     * check throws.
     */
    private static boolean isMacDefaultDmesg(List<DmesgData> dmesgDatas) {
        try {
            for (DmesgData dmesgData : dmesgDatas) {
                String time = dmesgData.getTimeStamp();
                if (!StringUtil.isValid(time)) continue;
                // The return inside the loop means later entries are never examined once a valid
                // timestamp is found.
                Pattern pattern = Pattern.compile("\\d+\\.\\d+");
                Matcher matcher = pattern.matcher(time);
                return matcher.find();
            }
        } catch (Exception e) {
            s_logger.error("Failed to find isMacDefaultDmesg: " + ExceptionUtil.getDetails(e));
        }
        return Boolean.FALSE;
    }


    /**
     * One row per entry with the escaped timestamp and description, no icons and no time note.
     */
    private static void buildMacDefaultDmesg(List<DmesgData> dmesgDatas, StringBuilder builder) {
        for (DmesgData dmesgData : dmesgDatas) {
            builder.append("<tr class=\"item\">").append("<td class=\"dmesg\">").append(StringUtil.isValid(dmesgData.getTimeStamp()) ? escapeHtml(dmesgData.getTimeStamp()) : "").append("</td><td>").append(escapeHtml(dmesgData.getDescription())).append("</td></tr>");
        }
    }

    /**
     * Subtracts 1,800,000 ms (30 × 60 × 1000), giving the lower bound of the incident window.
     */
    private static Date getThirtyMinBefore(Date incidentDate) {
        Date thirtyMinBefore = new Date();
        thirtyMinBefore.setTime(incidentDate.getTime() - 1800000L);
        return thirtyMinBefore;
    }

    /**
     * Parses the dmesg timestamp with the given pattern, stores the whole minutes between it and
     * the incident in minDifference, and reports whether it lies strictly inside the window.
     * Because both bounds are exclusive and the minutes truncate, an in-window entry always shows
     * 0 to 29 minutes.
     */
    protected static boolean isBetweenThrityMin(Date incidentTime, Date thirtyMinBefore, String rawDmesgDate, AtomicInteger minDifference, String format) {
        try {
            DateFormat dateFormat = new SimpleDateFormat(format);
            Date dmesgDate = dateFormat.parse(rawDmesgDate);
            // Date.getYear returns year minus 1900, so 70 is 1970, the year SimpleDateFormat gives
            // a pattern without a year; the incident's year is substituted so the comparison is
            // meaningful.
            if (dmesgDate.getYear() == 70) {
                dmesgDate.setYear(incidentTime.getYear());
            }
            // Integer division truncates: 59 seconds before the incident gives 0, and an entry
            // after the incident gives a negative value.
            minDifference.set((int) ((incidentTime.getTime() - dmesgDate.getTime()) / 1000 / 60));
            return dmesgDate.after(thirtyMinBefore) && dmesgDate.before(incidentTime);
        } catch (Exception e) {
            s_logger.error("Failed to get compare dmesg time, because: " + ExceptionUtil.getDetails(e));
            return Boolean.FALSE;
        }
    }

    /**
     * Case-sensitive substring test against the three OOM markers; text must not be null, since
     * contains is called on it directly.
     */
    public static boolean containsOOM(String text) {
        if (text.contains(OUTOFMEMORY) || text.contains(OOM) || text.contains(OUT_OF_MEMORY)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Escapes the five HTML-significant characters so dmesg text cannot inject markup into the
     * report; for example <b> becomes &lt;b&gt;. Null input returns null.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Standalone disk-usage analysis in the RCA workflow with its own report attached; returns
     * null only if setup throws.
     */
    public static YCrashResult doDFAnalysis(HttpServletRequest request) {
        try {
            StoreMan storeMan = StoreMan.getInstance(request);
            YCrashResult result = new YCrashResult();
            ProblemPrinter rcaReport = new ProblemPrinter(Boolean.TRUE);
            result.setRcaReport(rcaReport);
            String dirPath = storeMan.computeStorageDir(request, Workflow.RCA).toString();
            doDFAnalysis(result, rcaReport, dirPath, request);
            return result;
        } catch (Exception e) {
            s_logger.error("Failed to do doDFAnalysis: " + ExceptionUtil.getDetails(e));
            return null;
        }
    }

    /**
     * Parses and analyzes the df file when present, storing the analyzer's returned list. Without
     * the file the result's df data is set to null, and any failure is logged.
     */
    public static void doDFAnalysis(YCrashResult result, ProblemPrinter rcaReport, String dirPath, HttpServletRequest request) {
        try {
            StoreMan storeMan = StoreMan.getInstance(request);
            if (storeMan.doesFileExist(dirPath + YCrashDataType.DF.fileName())) {
                List<String> content = storeMan.read(dirPath + YCrashDataType.DF.fileName());
                DiskUsageParser diskUsageParser = DiskUsageParserFactory.chooseDiskUsageParser(content);
                List<DFData> dfDatas = diskUsageParser.parse(content);
                dfDatas = DFAnalyzer.analyze(dfDatas, rcaReport, request);
                result.setDfDatas(dfDatas);
            } else {
                result.setDfDatas(null);
            }
        } catch (Exception e) {
            s_logger.error("Failed to do DFAnalysis, because: " + ExceptionUtil.getDetails(e));
        }
    }

    /**
     * Stores the netstat analysis when its file exists. Ping analysis runs afterwards either way,
     * so ping data is reported even without netstat output, unless netstat processing throws
     * first.
     */
    public static void doNetstatAnalysis(YCrashResult result, ProblemPrinter rcaReport, String dirPath, HttpServletRequest request) {
        try {
            StoreMan storeMan = StoreMan.getInstance(request);
            if (storeMan.doesFileExist(dirPath + YCrashDataType.NETSTAT.fileName())) {
                List<String> content = storeMan.read(dirPath + YCrashDataType.NETSTAT.fileName());
                NetstatData netstatData = NetstatParser.parse(content);
                NetstatAnalysisResult netstatAnalysisResult = NetstatAnalyzer.analyze(netstatData);
                result.setNetstatResult(netstatAnalysisResult);
            }
            doPingDataAnalysis(result, rcaReport, dirPath, request);
        } catch (Exception e) {
            s_logger.error("Failed to read netstat analysis data, because: " + ExceptionUtil.getDetails(e));
        }
    }

    /**
     * Reads the ping file when present and hands it to processPing; a missing file leaves the
     * result's ping field unchanged.
     */
    public static void doPingDataAnalysis(YCrashResult result, ProblemPrinter rcaReport, String dirPath, HttpServletRequest request) {
        try {
            StoreMan storeMan = StoreMan.getInstance(request);
            if (storeMan.doesFileExist(dirPath + YCrashDataType.PING.fileName())) {
                List<String> pingContent = storeMan.read(dirPath + YCrashDataType.PING.fileName());
                processPing(result, rcaReport, request, pingContent);
            }
        } catch (Exception e) {
            s_logger.error("Failed to read ping data, because: " + ExceptionUtil.getDetails(e));
        }
    }

    /**
     * Report items are created before the ping data is stored, so the item counters recorded on
     * pingData are already set when the result receives it.
     */
    private static void processPing(YCrashResult result, ProblemPrinter rcaReport, HttpServletRequest request, List<String> pingContent) {
        PingData pingData = PingParser.parse(pingContent);
        findBreachedRecords(pingData, rcaReport, request);
        result.setPing(pingData);
    }

    /**
     * Adds RCA ping items and records each item's counter on pingData, so the network section can
     * refer to the matching report entries. Failures, including null ping data, are logged and
     * leave the counters unset.
     */
    public static void findBreachedRecords(PingData pingData, ProblemPrinter rcaReport, HttpServletRequest request) {
        try {
            List<Integer> errorCounter = new ArrayList<Integer>();
            // A GOOGLE-header run whose times fail validation produces exactly one fixed item with
            // the learn-more link. A GOOGLE header with valid times falls through to the per-error
            // branch.
            if ((pingData.getHeader() != null) && (pingData.getHeader().equals(GOOGLE)) && !NetworkHTMLBuilder.isValidPingData(pingData.getTimes())) {
                ProblemCountDescription rcaReportItem = RCAReportItemFactoryYC.buildPingItem(rcaReport, ReportURL.netStat.get(request), GOOGLE_PING_ERROR, GOOGLE_LEARN_LINK);
                errorCounter.add(rcaReportItem.getCounter());
            } else {
                // One report item per recorded ping error, with no extra link; no errors means an
                // empty counter list.
                for (String error : pingData.getPingErrors()) {
                    ProblemCountDescription rcaReportItem = RCAReportItemFactoryYC.buildPingItem(rcaReport, ReportURL.netStat.get(request), error, "");
                    errorCounter.add(rcaReportItem.getCounter());
                }
            }
            pingData.setRcaReportPingItems(errorCounter);
        } catch (Exception e) {
            s_logger.error("Failed to read ping data, because: " + ExceptionUtil.getDetails(e));
        }
    }

}
