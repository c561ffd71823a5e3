/*
 * Parses uploaded content as thread dumps, GC logs, hs_err_pid crash logs or heap dumps, stores
 * the analysis results in the HTTP session and writes the relative URL of the report page to the
 * response. When content does not parse as the kind its handler expects, that handler tests it for
 * another kind and calls the matching handler, so a GC log sent down the thread dump path still
 * gets a GC report. All nested calls for one request share a counter kept as a request attribute,
 * and each handler raises it first, so a chain of cross calls ends in an error after ten entries.
 * The thread dump and GC handlers also check a per-user limit and save either the report or, for
 * an error within the limit, an error record.
 */
package com.renvalor.framework.servlet;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import com.renvalor.diamondgc.analyzer.DiamondGCAnalysisOrchestrator;
import com.renvalor.diamondgc.api.GCAPIServlet;
import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.entity.OtherParameters;
import com.renvalor.diamondgc.entity.ReportType;
import com.renvalor.diamondgc.entity.TimeFilterInput;
import com.renvalor.diamondgc.parser.DiamondGCParserOrchestrator;
import com.renvalor.diamondgc.reporter.HTMLBuilders;
import com.renvalor.diamondgc.util.GCUtil;
import com.renvalor.entity.GCThreshold;
import com.renvalor.entity.User;
import com.renvalor.fastthread.analyzer.ThreadDumpAnalysisOrchestrator;
import com.renvalor.fastthread.api.FastThreadAPIServlet;
import com.renvalor.fastthread.comparator.FastThreadComparatorOrchestrator;
import com.renvalor.fastthread.entity.AnalysisResult;
import com.renvalor.fastthread.entity.MultiDumpAnalysisResult;
import com.renvalor.fastthread.entity.ThreadDump;
import com.renvalor.fastthread.entity.ThreadDumps;
import com.renvalor.fastthread.parser.ThreadDumpParserOrchestrator;
import com.renvalor.fastthread.reporter.OpeningPageComputer;
import com.renvalor.fastthread.reporter.PatternsComparativeHTMLBuilder;
import com.renvalor.fastthread.reporter.PatternsHTMLBuilder;
import com.renvalor.fastthread.util.ProblemPrinter;
import com.renvalor.fastthread.util.ShareURLUtil;
import com.renvalor.fastthread.util.ThreadUtil;
import com.renvalor.framework.license.UserLimitPE;
import com.renvalor.framework.profiler.MemoryProfiler;
import com.renvalor.heaphero.analyzer.HDAnalysisOrchestrator;
import com.renvalor.heaphero.api.pojo.HeapHeroJSONResponse;
import com.renvalor.heaphero.entity.HDAnalysisResult;
import com.renvalor.heaphero.entity.HDMetaData;
import com.renvalor.heaphero.entity.HeapDump;
import com.renvalor.heaphero.entity.web.WebResponse;
import com.renvalor.heaphero.parser.HDParserOrchestrator;
import com.renvalor.heaphero.parser.PowerBroker;
import com.renvalor.heaphero.superpower.dump.read.DumpCorruptedException;
import com.renvalor.hserrpid.analyzer.HsErrPidAnalysisOrchestrator;
import com.renvalor.hserrpid.entity.HsErrPid;
import com.renvalor.hserrpid.entity.HsErrPidAnalysisResult;
import com.renvalor.hserrpid.parser.HsErrPidParser;
import com.renvalor.util.App;
import com.renvalor.util.AppOffering;
import com.renvalor.util.CloudUtil;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.FileUtil;
import com.renvalor.util.ReportSaver;
import com.renvalor.util.Storage;
import com.renvalor.util.UnCompressUtil;
import com.renvalor.util.UserErrorUtil;
import com.renvalor.ycrash.analyzer.TopHAnalyzer;
import com.renvalor.ycrash.api.YCReceiverServlet;
import com.renvalor.ycrash.entity.top.TopData;
import com.renvalor.ycrash.entity.top.analysis.TopAnalysisResult;
import com.renvalor.ycrash.orchestrator.CalendarIncidentBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.ThreadContext;

/**
 * This Servlet will take care of re-directing requests when users upload other than what expected. For ex: When user
 * upload thread dump under GC Log handling, this servlet will take care of re-directing them to the right servlet.
 */
public class CrossOverServlet extends HttpServlet {

    /**
     * Request attribute holding the cross-call counter; because it lives on the request, nested
     * handler calls for one upload share it and the next request starts from zero.
     */
    public static final String LOOP_COUNTER = "LOOP_COUNTER";
    /**
     * Highest number of handler entries allowed within a single request.
     */
    public static final int MAX_LOOP = 10;

    /**
     * Relative report page URLs written as the response body so the client can open the report.
     */
    public static final String GC_REPORT_PAGE = "./diamondgc-report.jsp";
    public static final String HS_REPORT_PAGE = "./hs-report.jsp";

    /**
     * The first call creates the counter at 0 and raises it to 1, and every handler calls this
     * before its own work, so entries 1 through 10 pass and the 11th throws IllegalStateException
     * with a user-facing message.
     */
    protected void isLooping(HttpServletRequest request) {
        AtomicInteger counter = (AtomicInteger) request.getAttribute(LOOP_COUNTER);
        if (counter == null) {
            counter = new AtomicInteger(0);
            request.setAttribute(LOOP_COUNTER, counter);
        }

        // incrementAndGet raises the count before comparing, so with MAX_LOOP at 10 the check
        // first fails when the count reaches 11.
        if (counter.incrementAndGet() > MAX_LOOP) {
            throw new IllegalStateException("File not recognized. Please check whether you uploaded right file.");
        }
    }

    /**
     * Parses each content list into thread dumps; when none parse or the first has five threads or
     * fewer, the content is handed to the hs_err_pid or GC handler or an error page is shown.
     * Otherwise every dump is analysed, stored in the session and the report URL is written: a
     * single-dump page for one dump, a comparison page for several. fileNames and filePaths are
     * read with the same index as threadDumpsContent, so each needs at least as many entries, and
     * at least one.
     */
    public void doProcessFastThread(final HttpServletRequest request, HttpServletResponse response, final List<String> filePaths,
									final List<String> fileNames,
									final List<List<String>> threadDumpsContent,
									final boolean isNewReport) throws IOException, ServletException {
        List<AnalysisResult> results = new ArrayList<>();

        StringBuilder allFilesPath = new StringBuilder();
        String ftFilePath = null;
        String ftFileName = null;
        // Set on every path that ends on an error page except IllegalAccessException; finally
        // reads it together with isWithInLimit to decide whether an error record is saved.
        boolean isErrorReport = FALSE;
        boolean isWithInLimit = FALSE;
        try {
        	isLooping(request);
			// Its result is only read in finally, to gate saving an error record.
			isWithInLimit = UserLimitPE.accept(request, App.FAST_THREAD, ReportType.WEB, isNewReport);

			final List<ThreadDump> threadDumps = new ArrayList<>();
			final List<TopData> topDatas = new ArrayList<>();
			int fileCounter = 0;
			for (List<String> aThreadDumpContent : threadDumpsContent) {
				ThreadDumpParserOrchestrator orchestrator = new ThreadDumpParserOrchestrator();
				// fileCounter walks fileNames in step with threadDumpsContent, so the nth content
				// is parsed with the nth name; a null result adds no dumps and no top data.
				ThreadDumps shellObject = orchestrator.parse(aThreadDumpContent, fileNames.get(fileCounter++));
				if (shellObject != null) {
					threadDumps.addAll(shellObject.getThreadDumps());
				}
				if (shellObject != null && shellObject.getTopDatas() != null) {
					topDatas.addAll(shellObject.getTopDatas());
				}
			}

			for (String filePath : filePaths) {
				// Each path gets a trailing ", ", so ["a","b"] gives "a, b, "; this string is what
				// is stored as FILE in the session and logged.
				allFilesPath.append(filePath).append(", ");
			}
			ftFilePath = filePaths.get(0);

			// With names ["x.txt","y.txt"] this gives "x.txt, ..."; a single name is used as it
			// is.
			ftFileName = fileNames.size() > 1 ? fileNames.get(0) + ", ..." : fileNames.get(0);
			request.getSession().setAttribute("FILE", allFilesPath.toString());

			UsageStatsLogger.logFileUpload(allFilesPath.toString());
			// For example, a GC log that parses into one dump of two threads falls into this
			// branch, as does content that yields no dump at all.
			if (threadDumps == null || threadDumps.size() == 0 || threadDumps.get(0).getThreads() == null || threadDumps.get(0).getThreads().size() <= 5) {
				// Uploads are tested in order, hs_err_pid before GC log, and the first match takes
				// over the request with only that one file; the remaining uploads are not
				// processed. The nested call raises the shared loop counter.
				for (int counter = 0; counter < threadDumpsContent.size(); counter++) {
					//check if this content is of HsErrPid, GC logs etc.
					if (HsErrPidParser.isHsErrPidFile(threadDumpsContent.get(counter), fileNames.get(counter))) {
						this.doProcessHsErrPid(request, response, filePaths.get(counter), fileNames.get(counter), threadDumpsContent.get(counter));
						return;
					} else if (GCUtil.isGCLog(threadDumpsContent.get(counter))) {
						// Passes TRUE as isNewReport regardless of what this call received, and no
						// time filter or extra parameters.
						this.doProcessGCeasy(request, response, filePaths.get(counter), fileNames.get(counter), threadDumpsContent.get(counter), TRUE, null, null);
						return;
					}
				}

                //handle other formats
                if(UnCompressUtil.isUnsupportedCompressedFormat(filePaths.get(0))){
                    // No other kind matched, so the message is chosen from the first file path
                    // only: an unsupported compressed format first, then the check that leads to
                    // the .hprof message, else the generic format message.
                    isErrorReport = TRUE;
                    UserErrorUtil.routeToErrorPage("Thread Dump format not recognized. Failed to read the compressed file format you have sent. We only support .zip, .gz, .xz, .lzma, .tgz, .z, .lz4, .sz, .deflate, compressed file formats.", request, response, App.FAST_THREAD);
                    return;
                }else if(UnCompressUtil.isUnSupportedFormat(filePaths.get(0))){
                    isErrorReport = TRUE;
                    UserErrorUtil.routeToErrorPage("It looks like you have uploaded .hprof files. They don't contain Thread dumps", request, response, App.FAST_THREAD);
                    return;
                }else{
                    isErrorReport = TRUE;
                    UserErrorUtil.routeToErrorPage("Thread Dump format not recognized. Please check whether you have uploaded correct file. Here are the <a href='https://blog.example/how-to-take-thread-dumps/' target='_blank'>options to capture Thread dump</a> in correct format.", request, response, App.FAST_THREAD);
                    return;
                }

            }

			// Dumps are ordered by timestamp before numbering, so dump 1 in the session keys and
			// URLs is the earliest dump, not the first uploaded.
			FastThreadComparatorOrchestrator.sortDumspsByTimestamp(threadDumps);

			// Top data from all files is analysed once and the same result is passed into every
			// dump's analysis.
			TopAnalysisResult topHAnalysisResult = TopHAnalyzer.analyze(topDatas);
			HttpSession session = request.getSession(TRUE);

			int counter = 1;
			ThreadDumpAnalysisOrchestrator.embedCPUMem(threadDumps, topHAnalysisResult);
			for (ThreadDump threadDump : threadDumps) {
				ThreadDumpAnalysisOrchestrator analysisOrchestrator = new ThreadDumpAnalysisOrchestrator();
				AnalysisResult result = analysisOrchestrator.orchestrate(threadDump, counter, topHAnalysisResult, request);
				result.setOneLineFilePath(ShareURLUtil.convertTo1LineFilePath(filePaths));
				results.add(result);
				// The key joins the ts parameter, fixed text and the 1-based counter, so ts=42 and
				// the second dump give "42-fastThreadAnalysisResult2"; it is stored before the
				// builder is handed the session and this same counter.
				session.setAttribute(request.getParameter("ts") + "-" + "fastThreadAnalysisResult" + counter, result);

				PatternsHTMLBuilder htmlContent = new PatternsHTMLBuilder();
				htmlContent.buildContent(session, counter, request);
				result.setHtmlContent(htmlContent);

				counter++;
			}
			// A second format check, over the analysed results, can still end on the format error
			// page after analysis has run.
			if (!ThreadUtil.isResultCorrect(results)) {
				isErrorReport = TRUE;
				UserErrorUtil.routeToErrorPage("Thread Dump format not recognized. Please check whether you have uploaded correct file. Here are the <a href='https://blog.example/how-to-take-thread-dumps/' target='_blank'>options to capture Thread dump</a> in correct format.", request, response, App.FAST_THREAD);
				return;
			}

			// One dump: with ts=42 the body is "./ft-thread-report.jsp?dumpId=1&ts=42", and the
			// report is saved and forwarded under the first path and name.
			if (results.size() == 1) {
				//Single thread dump
				response.setContentType("text/plain");
				response.getWriter().write("./ft-thread-report.jsp?dumpId=1&ts=" + request.getParameter("ts"));
				// A session exists by now because getSession(TRUE) ran above, so getSession(false)
				// returns it.
				User user = (User) request.getSession(false).getAttribute("user");
				ReportSaver.saveFTWEBReports(request, user, results, ftFilePath, ftFileName, isNewReport);
				new YCReceiverServlet().handleEEFTUpload(null, results, new FastThreadAPIServlet().generateSharedURL(request, ftFilePath), topHAnalysisResult, request, isNewReport, fileNames.get(0) + ",web upload", request.getParameter("timezone"), request.getParameter("ts"));
				return;
			}

			//Multiple thread dumps
			FastThreadComparatorOrchestrator orchestrator = new FastThreadComparatorOrchestrator();
			// Several dumps are compared, the comparison HTML is built and stored under ts +
			// "-ComparativeAnalysisResult", and the body is "." + the page from
			// OpeningPageComputer + "ts=" + ts, with no separator added here.
			MultiDumpAnalysisResult comparativeResult = orchestrator.compare(results);
			comparativeResult.setOneLineFilePath(ShareURLUtil.convertTo1LineFilePath(filePaths));
			PatternsComparativeHTMLBuilder comparativeHtmlContent = new PatternsComparativeHTMLBuilder();
			comparativeHtmlContent.buildContent(comparativeResult, request);
			comparativeResult.setComparativeHtmlContent(comparativeHtmlContent);
			session.setAttribute(request.getParameter("ts") + "-" + "ComparativeAnalysisResult", comparativeResult);
			String pageURL = OpeningPageComputer.find(comparativeResult);
			response.setContentType("text/plain");
			response.getWriter().write("." + pageURL +"ts="+request.getParameter("ts"));
			User user = (User) request.getSession(false).getAttribute("user");
			// Saved under the one-line form of all paths instead of the first path used for a
			// single dump.
			ReportSaver.saveFTWEBReports(request, user, results, results.get(0).getOneLineFilePath(), ftFileName, isNewReport);
			new YCReceiverServlet().handleEEFTUpload(comparativeResult, results, new FastThreadAPIServlet().generateSharedURL(request, comparativeResult.getOneLineFilePath()), topHAnalysisResult, request, isNewReport, ftFileName + ",web upload", request.getParameter("timezone"), request.getParameter("ts"));
		}catch (IllegalAccessException iae){
            UserErrorUtil.routeToErrorPage(iae.getMessage(), request, response, App.FAST_THREAD);
            return;
        }catch(IllegalStateException e){
            isErrorReport = TRUE;
            UserErrorUtil.s_logger.error("Sorry, Failed to handle your request - " + ExceptionUtil.getDetails(e));
            UserErrorUtil.routeToErrorPage(e.getMessage(), request, response, App.FAST_THREAD);
        }catch(Exception e){
            isErrorReport = TRUE;
            UserErrorUtil.s_logger.error("Sorry, Failed to handle your request - " + ExceptionUtil.getDetails(e));
            UserErrorUtil.routeToErrorPage("Sorry, Failed to handle your request", request, response, App.FAST_THREAD);
        }finally{
            // Also runs after each return inside the try; only error outcomes within the user's
            // limit are recorded, while hand-offs to another handler are not.
            if(isErrorReport && isWithInLimit) {
            	User user = (User) request.getSession(false).getAttribute("user");
                ReportSaver.saveFTError(user, ftFilePath, ftFileName, ReportType.WEB, isNewReport, null);
            }
        }

    }

    /**
     * Parses the lines as a GC log, applying the optional time filter and other parameters. With
     * no GC events it tries the thread dump handler, then the hs_err_pid handler, then picks an
     * error message from the file path. Otherwise it analyses with the user's threshold, stores
     * the result and HTML builders in the session, writes GC_REPORT_PAGE, saves the report and
     * forwards it; errors and limits follow the same pattern as doProcessFastThread.
     */
    public void doProcessGCeasy(HttpServletRequest request, HttpServletResponse response, String filePath, String originalFileName, List<String> gcLines, Boolean isNewReport, TimeFilterInput tf, OtherParameters oParams) throws IOException, ServletException {

        boolean isErrorReport = FALSE;
        boolean isWithInLimit = FALSE;
        try {
            isLooping(request);
            isWithInLimit = UserLimitPE.accept(request, App.GC_EASY, ReportType.WEB, isNewReport);
            // Logged at error level, so the parsed path shows up even when lower levels are
            // filtered out.
            UserErrorUtil.s_logger.error("Parsing the file: " + filePath);
            UsageStatsLogger.logFileUpload(filePath);
            request.getSession().setAttribute("FILE", filePath);
            // Puts the path into the log4j thread context under FILE so later log lines on this
            // thread carry it; nothing in this method removes it.
            ThreadContext.put("FILE", filePath);

            // Parse the GC logs
            DiamondGCParserOrchestrator orchestrator = new DiamondGCParserOrchestrator();
            GCLog gcLog = orchestrator.parse(gcLines, tf, oParams);
            // A null log, a null event list and an empty list all count as not a GC log.
            if (gcLog == null || gcLog.getGcEvents() == null || gcLog.getGcEvents().size() == 0) {
                // Thread dump is tested first; the lines are wrapped in one-element lists so
                // doProcessFastThread sees a single upload, with isNewReport TRUE.
                if (ThreadUtil.isThreadDump(gcLines)) {
                    List<List<String>> threadDumpsContent = new ArrayList<>();
                    threadDumpsContent.add(gcLines);
                    List<String> fileNames = new ArrayList<>();
                    fileNames.add(originalFileName);
                    List<String> filePaths = new ArrayList<>();
                    filePaths.add(filePath);
                    doProcessFastThread(request, response, filePaths, fileNames, threadDumpsContent, TRUE);
                    return;
                } else if (HsErrPidParser.isHsErrPidFile(gcLines, originalFileName)) {
                    doProcessHsErrPid(request, response, filePath, originalFileName, gcLines);
                    return;
                }

                //Handle GC formats
                if (UnCompressUtil.isUnsupportedCompressedFormat(filePath)) {
                    isErrorReport = TRUE;
                    UserErrorUtil.routeToErrorPage("GC Log format not recognized. Failed to read the compressed file format you have sent. We only support .zip, .gz, .xz, .lzma, .tgz, .z, .lz4, .sz, .deflate, compressed file formats.", request, response, App.GC_EASY);
                    return;
                } else if (UnCompressUtil.isUnSupportedFormat(filePath)) {
                    isErrorReport = TRUE;
                    UserErrorUtil.routeToErrorPage("It looks like you have uploaded .hprof files. They don't contain GC Logs", request, response, App.GC_EASY);
                    return;
                } else {
                    isErrorReport = TRUE;
                    UserErrorUtil.routeToErrorPage("GC Log format not recognized. Please check whether you uploaded right GC log file.", request, response, App.GC_EASY);
                    return;
                }
            }

            // Null when there is no user or no session; it is passed on to the analysis and the
            // builders as it is.
            GCThreshold threshold = getGCThreshold(request);

            // Analyze the logs and get the analysis result
            DiamondGCAnalysisOrchestrator analysisOrchestrator = new DiamondGCAnalysisOrchestrator();
            GCAnalysisResult result = analysisOrchestrator.orchestrate(gcLog, originalFileName, threshold, tf, request);

            result.setArchivedfilePath(filePath);
            request.getSession().setAttribute("diamondGCAnalysisResult", result);

            // With a null response no URL is written, yet the result is still stored, the builders
            // are built and the report is saved.
            if(response != null) {
                response.getWriter().write(GC_REPORT_PAGE);
            }

            // Built after the URL is written and stored in the session as HTML_BUILDERS for the
            // report page.
            HTMLBuilders hbs = new HTMLBuilders();
            hbs.build(result, threshold, request);
            request.getSession().setAttribute("HTML_BUILDERS", hbs);

            User user = (User) request.getSession(false).getAttribute("user");
            ReportSaver.save(user, hbs, result, filePath, originalFileName, ReportType.WEB, isNewReport, null);
            // Reads the request parameter named "timestamp", while the thread dump path reads
            // "ts".
            new YCReceiverServlet().handleEEGCUpload(result, GCAPIServlet.generateShareURL(request, filePath), request, isNewReport, originalFileName + ",web upload", request.getParameter("timezone"), request.getParameter("timestamp"));
        }catch (IllegalAccessException iae){
            UserErrorUtil.routeToErrorPage(iae.getMessage(),request,response, App.GC_EASY);
            return;
        }catch(IllegalStateException e){
            isErrorReport = TRUE;
            UserErrorUtil.s_logger.error("Sorry, Failed to handle your request - " + ExceptionUtil.getDetails(e));
            UserErrorUtil.routeToErrorPage(e.getMessage(), request, response, App.GC_EASY);
        }catch(Exception e){
            isErrorReport = TRUE;
            UserErrorUtil.s_logger.error("Sorry, Failed to handle your request - " + ExceptionUtil.getDetails(e));
            UserErrorUtil.routeToErrorPage("Sorry, Failed to handle your request", request, response, App.GC_EASY);
        }finally{
            // The error record here goes through ReportSaver.saveError rather than the thread dump
            // variant.
            if(isErrorReport && isWithInLimit) {
            	User user = (User) request.getSession(false).getAttribute("user");
                ReportSaver.saveError(user, filePath, originalFileName, ReportType.WEB, isNewReport, null);
            }
        }
    }

    /**
     * Returns the logged-in user's GC threshold, or null without a user. getSession(FALSE) returns
     * null when no session exists; the NullPointerException that follows is caught, logged and
     * also yields null.
     */
    private static GCThreshold getGCThreshold(final HttpServletRequest request) {
        try{
            User user = (User) request.getSession(FALSE).getAttribute("user");
            if(user == null){
                return null;
            }
            return user.getGCThreshold();
        }catch(Exception e){
            UserErrorUtil.s_logger.error("Failed to get Threshold from HttpRequest: " + ExceptionUtil.getDetails(e));
        }
        return null;
    }

    /**
     * Parses and analyses hs_err_pid lines, stores the result as hsErrPidAnalysisResult and writes
     * HS_REPORT_PAGE when a response is given. It does no limit check and saves no report; every
     * failure, the loop limit included, shows a generic message under App.FAST_THREAD.
     */
    public void doProcessHsErrPid(HttpServletRequest request, HttpServletResponse response, String filePath, String originalFileName, List<String> lines) throws IOException, ServletException {

        try {
            isLooping(request);
            UserErrorUtil.s_logger.error("Parsing the file: " + filePath);
            UsageStatsLogger.logFileUpload(filePath);
            request.getSession().setAttribute("FILE", filePath);
            ThreadContext.put("FILE", filePath);
            // Parse the hs_err_pid logs
            HsErrPidParser parser = new HsErrPidParser();
            // Parsing receives the original file name, which the same parser's isHsErrPidFile
            // check also takes.
            HsErrPid hsErrPid = parser.analyze(lines, originalFileName);

            // Analyze and create Report
            HsErrPidAnalysisResult result = HsErrPidAnalysisOrchestrator.analyze(hsErrPid, filePath, originalFileName);


            request.getSession().setAttribute("hsErrPidAnalysisResult", result);
            if(response != null) {
                response.getWriter().write(HS_REPORT_PAGE);
            }
        }catch(Exception e){
            UserErrorUtil.s_logger.error("Sorry, Failed to handle your request - " + ExceptionUtil.getDetails(e));
            UserErrorUtil.routeToErrorPage("Sorry, Failed to handle your request", request, response, App.FAST_THREAD);
        }
    }

    /**
     * Parses the heap dump at filePath with the storage type kept in the session, analyses it,
     * keeps the orchestrator and result in the session and writes "./heap-report.jsp"; any failure
     * shows a generic message under App.HEAP_HERO.
     */
    public void doProcessHeapDump(HttpServletRequest request, HttpServletResponse response, String filePath, String fileName) throws IOException, ServletException {
        HeapDump heapDump = null;
        try {
            isLooping(request);
            UsageStatsLogger.logFileUpload(filePath);

            //Parse the heap dump
            Storage storageType = (Storage) request.getSession().getAttribute("storage");

            // Memory use is printed at three stages: after upload, after parsing and after
            // analysis.
            MemoryProfiler.printMemoryUsage("File Upload completed");
            //store the file path in session.
            request.getSession().setAttribute("FILE", filePath);
            heapDump = HDParserOrchestrator.parse(request, filePath, fileName, storageType);

            MemoryProfiler.printMemoryUsage("Heap Dump Parsing completed");

            // analyze and store the result in session
            HDAnalysisOrchestrator analysisOrchestrator = new HDAnalysisOrchestrator();
            HDAnalysisResult result = analysisOrchestrator.orchestrate(heapDump);

            MemoryProfiler.printMemoryUsage("Heap Dump Analysis completed");
            HttpSession session = request.getSession(TRUE);
            // Both the orchestrator and its result are kept in the session, not only the result.
            session.setAttribute("hdAnalysisOrchestrator", analysisOrchestrator);
            session.setAttribute("hdAnalysisResult", result);

            response.getWriter().write("./heap-report.jsp");

        }catch(Exception e){
            UserErrorUtil.s_logger.error("Sorry, Failed to handle your request - " + ExceptionUtil.getDetails(e));
            UserErrorUtil.routeToErrorPage("Sorry, Failed to handle your request", request, response, App.HEAP_HERO);
        } finally{
            heapDump = null;
        }
    }

    /**
     * Non-binary files are offered to the thread dump and hs_err_pid handlers; binary files are
     * analysed by PowerBroker into webResponse, which is stored in the session with the metadata
     * before "./heap-report2_0.jsp" is written and calendar incident details are created.
     */
    public void doProcessHeapDump2_0(HttpServletRequest request, HttpServletResponse response, HDMetaData metaData) throws IOException, ServletException {
        try{
            isLooping(request);

            File tempFile = new File(metaData.getLocalFilePath());
            // A text file that neither other handler claims becomes an IllegalArgumentException
            // carrying the binary-only message.
            if(!FileUtil.isBinaryFile(tempFile, FileUtil.CLOSE_STREAM)){
                boolean isSuccess = handleOtherFormatsForHD(request, response, metaData);
                // True also when the other handler ended on its own error page, since those
                // handlers catch their failures instead of throwing.
                if(isSuccess == true) {
                    return;
                }else{
                    throw new IllegalArgumentException("We support only binary format heap dumps. Text format heap dumps are NOT supported. Sorry for the inconvenience.");
                }
            }

            UsageStatsLogger.logFileUpload(metaData.getLocalFilePath());     //USAGE_STATS
            MemoryProfiler.printMemoryUsage("Before invoking SuperPower");
            // Both printers get the same premium flag; each is passed to webInvoke as a separate
            // report.
            ProblemPrinter matRCAReport     = new ProblemPrinter(AppOffering.displayFTPremiumFeature(request));
            ProblemPrinter superPowerRCAReport  = new ProblemPrinter(AppOffering.displayFTPremiumFeature(request));

            WebResponse webResponse         = new WebResponse();
            HeapHeroJSONResponse apiResponse = null;
			// apiResponse exists only for enterprise, or for free on a dashboard or receiver
			// instance; otherwise null is passed to webInvoke and createHDDetails.
			if(AppOffering.isEnterprise() || (AppOffering.isFree() && (CloudUtil.isDashboardInstance() || CloudUtil.isReceiverInstance()))) {
                apiResponse = new HeapHeroJSONResponse();
            }

            PowerBroker.webInvoke(metaData.getLocalFilePath(),metaData, matRCAReport, superPowerRCAReport, request, webResponse, apiResponse);
            MemoryProfiler.printMemoryUsage("After invoking SuperPower");
            // Without a total count the IllegalStateException lands in the Throwable catch, which
            // shows "Heap dump analysis failed".
            if(!PowerBroker.isTotalCountPresent(webResponse)){
                throw new IllegalStateException("Heap dump analysis failed");
            }

            HttpSession session = request.getSession(TRUE);
            session.setAttribute("hdJsonResponse", webResponse);
            session.setAttribute("hdMetaData", metaData);
            // The URL is written before the calendar step, so a failure there still reaches the
            // Throwable catch after the body was written.
            response.getWriter().write("./heap-report2_0.jsp");
            //Dashboard Calendar
            CalendarIncidentBuilder.createHDDetails(apiResponse, metaData, null, request, response);
        }catch(IllegalArgumentException e){
            // Shows the message, logs the processing failure and rethrows; this is the only catch
            // here that passes the exception to the caller.
            UserErrorUtil.routeToErrorPage(e.getMessage(), request, response, App.HEAP_HERO);
            UsageStatsLogger.logFileProcessingFailed(metaData.getLocalFilePath());    //USAGE_STATS Logger
            throw e;
        }catch(DumpCorruptedException e){
            // A corrupted dump gets a fixed message instead of the exception's text.
            UserErrorUtil.s_logger.error("File is corrupted: " +  ExceptionUtil.getDetails(e));
            UserErrorUtil.routeToErrorPage("Heap Dump file is corrupted. Please make sure to upload files in correct format.", request, response, App.HEAP_HERO);
        } catch(OutOfMemoryError e){
            // OutOfMemoryError is caught ahead of Throwable so it gets the INCREASE_XMX message.
            UserErrorUtil.s_logger.error("OOM: " +  ExceptionUtil.getDetails(e));
            UserErrorUtil.routeToErrorPage(UserErrorUtil.INCREASE_XMX, request, response, App.HEAP_HERO);
        }catch(Throwable e){
            // Any other throwable, including the loop-limit and total-count
            // IllegalStateExceptions, shows its own message.
            UserErrorUtil.s_logger.error("Sorry, Failed to handle your request - " + ExceptionUtil.getDetails(e));
            UserErrorUtil.routeToErrorPage(e.getMessage(), request, response, App.HEAP_HERO);
        }
    }

    /**
     * Reads the file as lines and hands it to the thread dump handler when it is a thread dump,
     * else to the hs_err_pid handler; returns TRUE when either took it. Any exception, the loop
     * limit included, is logged and gives FALSE, which the caller turns into the binary-only
     * error.
     */
    protected boolean handleOtherFormatsForHD(HttpServletRequest request, HttpServletResponse response, HDMetaData metaData){
        try{
            isLooping(request);

            List<String> contents = FileUtil.readFileContents(metaData.getLocalFilePath());
            if(ThreadUtil.isThreadDump(contents)){
                List<List<String>> threadDumpsContent = new ArrayList<>();
                threadDumpsContent.add(contents);
                List<String> fileNames = new ArrayList<>();
                // The display name serves as the file name and the local path as the file path;
                // isNewReport is passed as TRUE.
                fileNames.add(metaData.displayName());
                List<String> filePaths = new ArrayList<>();
                filePaths.add(metaData.getLocalFilePath());
                doProcessFastThread(request, response, filePaths, fileNames, threadDumpsContent, TRUE);
                return TRUE;
            }else if(HsErrPidParser.isHsErrPidFile(contents, metaData.displayName())){
                doProcessHsErrPid(request, response, metaData.getLocalFilePath(), metaData.displayName(), contents);
                return TRUE;
            }
        }catch(Exception e){
            UserErrorUtil.s_logger.error("Failed to handleOtherFormatsForHD: " +  ExceptionUtil.getDetails(e));
        }
        return FALSE;
    }

}
