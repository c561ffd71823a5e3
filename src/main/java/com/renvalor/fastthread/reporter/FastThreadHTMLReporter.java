/*
 * Turns stored thread dump analysis results into HTML fragments, chart data strings and problem
 * notices for the report pages. Most instance methods that take only a dump id first fetch the
 * AnalysisResult from the HTTP session through the request given to the constructor, then either
 * delegate to a section-specific builder or build table rows themselves, with links to thread,
 * threads and graph pages. Problems found while building a section are registered with the
 * caller's ProblemPrinter, whose markup is embedded in the output. The chart helpers emit
 * comma-terminated point lists, and the colour sets are built from the same lists in the same
 * order. Most sections catch their own exceptions, log them, and return a fallback block instead.
 */
package com.renvalor.fastthread.reporter;

import com.renvalor.diamondgc.entity.JVMHeapStats;
import com.renvalor.diamondgc.reporter.DataFormatter;
import com.renvalor.entity.Pair;
import com.renvalor.fastthread.analyzer.LengthyStackTraceAnalyzer;
import com.renvalor.fastthread.dao.FTReportDAO;
import com.renvalor.fastthread.entity.AnalysisResult;
import com.renvalor.fastthread.entity.BlockerBlocked;
import com.renvalor.fastthread.entity.FTReport;
import com.renvalor.fastthread.entity.FThread;
import com.renvalor.fastthread.entity.GCThreadType;
import com.renvalor.fastthread.entity.HighlightRange;
import com.renvalor.fastthread.entity.Lock;
import com.renvalor.fastthread.entity.MethodExecutionTime;
import com.renvalor.fastthread.entity.MultiDumpAnalysisResult;
import com.renvalor.fastthread.entity.ProblemCountDescription;
import com.renvalor.fastthread.entity.RepeatingStackTraceThreads;
import com.renvalor.fastthread.entity.SameThreadAcrossDumps;
import com.renvalor.fastthread.entity.SameTypeThreads;
import com.renvalor.fastthread.entity.StackPattern;
import com.renvalor.fastthread.entity.StackSize;
import com.renvalor.fastthread.entity.StackTrace;
import com.renvalor.fastthread.entity.ThreadDump;
import com.renvalor.fastthread.entity.ThreadState;
import com.renvalor.fastthread.ui.FTMyPatternServlet;
import com.renvalor.fastthread.util.ProblemPrinter;
import com.renvalor.fastthread.util.ThreadUtil;
import com.renvalor.fastthread.util.ThreadUtilFinalize;
import com.renvalor.framework.entity.Severity;
import com.renvalor.framework.tree.DepthFirstBranchTraverser;
import com.renvalor.framework.tree.Node;
import com.renvalor.util.AppOffering;
import com.renvalor.util.CloudUtil;
import com.renvalor.util.CodecUtil;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.StringUtil;
import com.renvalor.ycrash.report.ReportURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FastThreadHTMLReporter extends BaseFastThreadReporter {
	private static final Logger s_logger = LogManager
			.getLogger(FastThreadHTMLReporter.class);
	/**
	 * Set only by the one-argument constructor. Every instance method that takes just a dump id
	 * hands it to SessionReportManager to find the stored result.
	 */
	private HttpServletRequest request;
	public static final String NO_CONTENT = "";
	public static final Object SPACE = " ";
	public static final String LOB = "<hr/>";
	public static final String DELIMITER = " - ";
	public static final String COMMA = ", ";
	public static final String NEW_LINE = "<br/>";
	public static final String ARROW = " <--- ";
	public static final String HTML_END = "</body></html>";
	/**
	 * Cap on thread links per row in toMyPatterns. Matches beyond it are summarised once as "and N
	 * more threads...".
	 */
	public static final int LIMIT_THREADS = 40;
	/**
	 * Default target passed on by report(AnalysisResult) to the two-argument report.
	 */
	public static final String REPORT_PATH = "c:/workspace/tmp/threadDump-report.html";
	public static final String TRANSITIVE_REPORT_PATH = "c:/workspace/tmp/transitive";
	public static final String TRANSITIVE_JSON_PATH = "C:/servers/apache-tomcat-7.0.55/webapps/docs/tree";
	public static final String TRANSITIVE_URL_PATH = "http://localhost:8080/docs/tree";
	public static final String REAL_RUNNABLE_JVM_THREADS = "rrjvmthreads";
	public static final String SPAN_START = "<span style='color:red;font-weight:bold;'>";
	public static final String SPAN_END = "</span>";
	/**
	 * Prefix for the dump labels built by tdName.
	 */
	public static final String DUMP = "Dump ";
	/**
	 * Share of entries getDisplayCount shows, as a percentage. It is divided by 100 in float
	 * arithmetic, so it acts as 0.8.
	 */
	public static final float DISPLAY_PERCENTAGE = 80;
	/**
	 * Floor for getDisplayCount, and also the minimum size of a RUNNABLE group that the static
	 * computeSeverity reports in large dumps.
	 */
	public static final float MIN_COUNT = 6;
	public static final float MAX_COUNT = 10;
	/**
	 * Compared with a strict greater-than, so a group needs at least 6 threads to trigger the
	 * non-forced BLOCKED check or the socket-read check in computeSeverity.
	 */
	public static final int BLOCKED_THREAD_COUNT_THRESHOLD = 5;
	/**
	 * Wrapped in a fresh StringBuilder by toMyPatterns before it is returned, so callers of that
	 * method get their own copy.
	 */
	public static final StringBuilder FAILED_PATTERN = new StringBuilder("<div class='col-sm-12'><div class=\"panel new-panel\" style=\"margin-left:-10px;\"><span class='content'>Failed to show the My Patterns</div><br/></div>");
	public static final StringBuilder NOT_REPORTED_IN_MY_PATTERN = new StringBuilder("<div class='col-sm-12'><div class=\"panel new-panel\" style=\"margin-left:-10px;\"><span class='content'><i class=\"fa fa-check-square-o fa-2x\" style=\"color: #222222; padding-bottom: 10px;\">&nbsp;</i>No Pattern Found</div><br/></div>");
	/**
	 * Percentages of the dump's total thread count used by the static computeSeverity. These are
	 * mutable statics, so assigning one changes every later evaluation in the JVM.
	 */
	public static int MIN_THREADS_THRESHOLD_PERCENTAGE = 10;
	public static int MAX_THREADS_THRESHOLD_PERCENTAGE = 80;
	public static int PERCENTAGE_70_THRESHOLD = 70;
	/**
	 * Dumps with fewer threads than this skip the RUNNABLE and WAITING share checks in the static
	 * computeSeverity.
	 */
	public static int TOTAL_THREADS_THRESHOLD = 200;
	/**
	 * toTopMethodsContent and toThreadProfilerContent return this shared instance itself, not a
	 * copy, so callers must not append to the builder they get back.
	 */
	public static final StringBuilder NOT_REPORTED_IN_TD = new StringBuilder("<div class='col-sm-12'><div class=\"panel new-panel\" style=\"margin-left:-10px;\"><span class='content'><img src=\"assets/yc-images/fastthread-no-data.svg\"></img>&nbsp;Not reported in the thread dump.</div><br/></div>");
	/**
	 * Passed to DepthFirstBranchTraverser in toTransitiveLocksContent.
	 */
	public static final int LIMIT = 2;
	/**
	 * Shown when there are no circular deadlocks, and also returned when building that section
	 * throws.
	 */
	public static final String NO_CIRCULAR_DEADLOCKS = "<i class='fa fa-check-square-o fa-2x' style='color: #222222; padding-bottom: 10px;'>&nbsp;</i>No Complex Deadlocks found"
			+ newLine();
	public static final String GC_BOX_GREEN_PREFIX = "<div class='col-xs-12 col-md-6 col-sm-6 col-md-3'><div class='panel new-panel'><div class=''><div class='row'><div class='text-center'><i class='fa fa-trash-o panel-new-fa' style='background: #E5F5F5; color:#00A99D;'></i></div><div class='ft-huge text-center'>";
	public static final String GC_BOX_YELLOW_PREFIX = "<div class='col-xs-12 col-md-6 col-sm-6 col-md-3'><div class='panel new-panel'><div class=''><div class='row'><div class='text-center'><i class='fa fa-trash-o panel-new-fa' style='background: #F6E9DE; color:#F0AD4E;'></i></div><div class='ft-huge text-center'>";
	public static final String GC_BOX_RED_PREFIX = "<div class='col-xs-12 col-md-6 col-sm-6 col-md-3'><div class='panel new-panel'><div class=''><div class='row'><div class='text-center'><i class='fa fa-trash-o panel-new-fa' style='background: #F9DFDE; color:#D9534F;'></i></div><div class='ft-huge text-center'>";
	/**
	 * Closes the count element opened by a box prefix and adds the caption. GC_BOX_FOOTER is used
	 * only in the exception fallback of toGCThreadsContent.
	 */
	public static final String GC_BOX_SUFFIX = "</div><div class='panel-thread-state text-center'>GC threads</div></div>";
	public static final String GC_BOX_FOOTER = "<div class='panel-footer'><span class='pull-left'></span><span class='pull-right'></span><div class='clearfix'></div></div></div></div>";
	/**
	 * State value placed in same-state-threads.jsp links to list the GC threads.
	 */
	public static final String GC = "gc";
	public static final String NO_DEADLOCK_FOUND = "<i class='fa fa-check-square-o fa-2x' style='color: #222222; padding-bottom: 10px;'>&nbsp;</i>No Deadlock found"
			+ newLine();
	public static final String ONLY_SUBSET_RUNNING = " threads </span> in RUNNABLE state. But only <span class='alert_text'>";
	public static final StringBuilder NO_CPU_CONSUMING_METHODS = new StringBuilder(
			"<div class='panel new-panel'><i class='fa fa-check-square-o fa-2x' style='color: #222222; padding-bottom: 10px;'>&nbsp;</i>None</div>");
	public static final String LEARN_CPU_DIAGNOSIS = "Need help diagnosing high CPU consumption? Learn our <a id=\"cpu-diagnosis\" href='https://blog.vendor.example/2023/03/10/diagnose-cpu-spike-non-intrusive-approach/' target='_blank'><img src=\"assets/ft-img/cpu-diagnosis.svg\">Effective Tips </a>";
	/**
	 * Returned as the same shared instance by toAthleteContent whenever it has no table to show,
	 * so callers must not modify it.
	 */
	public static final StringBuilder NOT_REPORTED_WITH_TIP = new StringBuilder("<div class='panel new-panel'><img src=\"assets/yc-images/fastthread-no-data.svg\"></img>&nbsp; Not reported! <br/><br/>"+LEARN_CPU_DIAGNOSIS+"</div>");
	public static final String TRANSITIVE_HTML_START = "<style> \n \n"
			+ ".node circle { \n  fill: #fff; \n  stroke: steelblue; \n  stroke-width: 1.5px; \n} \n \n"
			+ ".node { \n  font: 10px sans-serif; \n} \n \n"
			+ ".link { \n  fill: none; \n  stroke: #ccc; \n  stroke-width: 1.5px; \n} \n \n"
			+ "</style> \n"
			+ "<script src=\"C:/eclipse-workspace/sampleapp/webroot/assets/d3/d3.min.js\"></script> \n";
	/**
	 * TRANSITIVE_HTML_NODE_START and TRANSITIVE_HTML_NODE_END hold the same d3 tree script that
	 * buildTransitiveNodeString writes inline. A JSON location goes between them, and the $HEIGHT$
	 * placeholder still needs replacing.
	 */
	public static final String TRANSITIVE_HTML_NODE_START = "<script> \n \n"
			+ "var width = 960, \n    height = $HEIGHT$; \n \n"
			+ "var tree = d3.layout.tree() \n    .size([height, width - 160]); \n \n"
			+ "var diagonal = d3.svg.diagonal() \n    .projection(function(d) { return [d.y, d.x]; }); \n \n"
			+ "var chart1 = d3.select(\"body\").append(\"svg\") \n    .attr(\"width\", width) \n    .attr(\"height\", height) \n  .append(\"g\") \n    .attr(\"transform\", \"translate(40,0)\"); \n \n"
			+ "d3.json(\"";
	public static final String TRANSITIVE_HTML_NODE_END = "\", function(error, json) { \n"
			+ "  var nodes = tree.nodes(json), \n      links = tree.links(nodes); \n \n"
			+ "  var link = chart1.selectAll(\"path.link\") \n      .data(links) \n    .enter().append(\"path\") \n      .attr(\"class\", \"link\") \n      .attr(\"d\", diagonal); \n \n"
			+ "  var node = chart1.selectAll(\"g.node\") \n      .data(nodes) \n    .enter().append(\"g\") \n      .attr(\"class\", \"node\") \n      .attr(\"transform\", function(d) { return \"translate(\" + d.y + \",\" + d.x + \")\"; }) \n \n"
			+ "  node.append(\"circle\") \n      .attr(\"r\", 4.5); \n \n"
			+ "  node.append(\"text\") \n      .attr(\"dx\", function(d) { return d.children ? -8 : 8; }) \n      .attr(\"dy\", 3) \n      .attr(\"text-anchor\", function(d) { return d.children ? \"end\" : \"start\"; }) \n      .text(function(d) { return d.name; }); \n"
			+ "}); \n \n"
			+ "d3.select(self.frameElement).style(\"height\", height + \"px\"); \n \n</script>\n";
	public static final String NO_TRANSITIVE_BLOCKS_FOUND = "<i class='fa fa-check-square-o fa-2x' style='color: #222222; padding-bottom: 10px;'>&nbsp;</i>No transitive blocks found";
	/**
	 * Closes the data array and options object of a chart whose points were written before it,
	 * renders the chart, and adds the container div it draws into.
	 */
	public static final String THREAD_STATES_HTML_END = "\t\t\t]"
			+ "\t}"
			+ "\t]"
			+ "\t});"
			+ "\tchart.render();}</script>"
			+ "<div id=\"threadStatesChartContainer\" style=\"height: 500px; width: 100%;\"></div>";
	public static final String SERIOUS_PROBLEM = "Serious problem discovered. ";
	public static final String EXAMINE_ST = "Examine stack trace.";
	public static final String SUSPECT_PROBLEM = "May or may not be a problem. ";

	/**
	 * Leaves request null, so an instance built this way should only be used through the methods
	 * that are handed a result or a request directly.
	 */
	public FastThreadHTMLReporter() {
	}

	public FastThreadHTMLReporter(HttpServletRequest request) {
		this.request = request;
	}

	public AnalysisResult getResult(int threadDumpId) {
        return SessionReportManager.getAnalysisResultFromSession(request, threadDumpId);
	}

	/**
	 * Looks the result up directly in the given session under the latest key for
	 * "fastThreadAnalysisResult" plus the dump id. If no attribute is bound under that key,
	 * getAttribute returns null. The cast assumes that whatever is bound there is an
	 * AnalysisResult.
	 */
	public static AnalysisResult getResult(HttpSession session, int threadDumpId) {
        return (AnalysisResult) session.getAttribute(SessionReportManager.latestKey(session, "fastThreadAnalysisResult" + threadDumpId));
	}

	/**
	 * The small methods from here on share one pattern: fetch the session result for the dump id,
	 * then pass it, or one of its collections, to a section builder. They don't check the result
	 * for null.
	 */
	public boolean priorityExist(int threadDumpId) {
		AnalysisResult result = getResult(threadDumpId);
		return ThreadPriorityHTMLBuilder.priorityExist(result);
	}

	public StringBuilder toPriorityContent(int threadDumpId) {
		AnalysisResult result = getResult(threadDumpId);
		return ThreadPriorityHTMLBuilder.toPriorityContent(result);
	}
	
	/**
	 * Builds a dump label such as "Dump 3 @ " followed by the short timestamp. It falls back to
	 * plain "Dump 3" when the timestamp is null or when reading it throws, for example because the
	 * result or its dump is null.
	 */
	public static String tdName(AnalysisResult result, int counter) {
		try {		
			String timestamp = result.getThreadDump().getTimestampShortString();
			if(timestamp == null) {
				return DUMP+counter;
			}
			
			return DUMP+counter+" @ "+timestamp;
			
		}catch(Exception e) {
			return DUMP+counter;
		}			
	}
	
	/**
	 * Produces the highlighted statement for the problem named by the "pc" request parameter. It
	 * returns an empty string when the parameter is invalid, when the premium feature check fails,
	 * or when anything below throws.
	 */
	public static String getProblemStatement(AnalysisResult result, MultiDumpAnalysisResult multiDumpAnalysisresult, HttpServletRequest request) {
		try {
			// The token must parse as an integer further down. If it doesn't, Integer.valueOf
			// throws, and the catch logs it and returns an empty string.
			String tokenNumber = request.getParameter("pc");	
			if(!StringUtil.isValid(tokenNumber) || !AppOffering.displayFTPremiumFeature(request)) {
				return "";
			}			
			
			ProblemCountDescription pcDescription = null;
			// A single-dump result takes precedence. The comparative builder of the multi-dump
			// result is consulted only when result is null, and both look the description up by
			// the same numeric token.
			if(result != null) {
				PatternsHTMLBuilder patternsHTMLBuilder = result.getHtmlContent();				
				pcDescription = patternsHTMLBuilder.pc.getProblemDescription(Integer.valueOf(tokenNumber));	
			}else if(multiDumpAnalysisresult != null){	
				PatternsComparativeHTMLBuilder patternsHTMLBuilder = multiDumpAnalysisresult.getComparativeHtmlContent();				
				pcDescription = patternsHTMLBuilder.pc.getProblemDescription(Integer.valueOf(tokenNumber));	
			}					
						
			// REF_TOKEN stays literal in the id attribute. Only PROBLEM_TEXT is replaced, with the
			// description inserted as-is without escaping.
			String content = "<div id=\"REF_TOKEN\"><p class=\"bg-warning\"><img src=\"assets/globally-shared/images/icon-warning.svg\" title=\"Serious problem discovered\" alt=\"warning\" > PROBLEM_TEXT</p></div>";
			
			// FATAL uses the bomb icon and DANGER uses the error icon, both on the red background.
			// Every other severity falls through to the yellow warning template.
			if(pcDescription.getSeverity() == Severity.FATAL) {
				content = "<div id=\"REF_TOKEN\"><p class=\"bg-danger p-10\"><img src=\"assets/globally-shared/images/fatal-bomb.svg\" title=\"Serious problem discovered\" alt=\"fatal\" > PROBLEM_TEXT</p></div>";
			}else if(pcDescription.getSeverity() == Severity.DANGER){
				content = "<div id=\"REF_TOKEN\"><p class=\"bg-danger p-10\"><img src=\"assets/globally-shared/images/icon-error.svg\" title=\"Serious problem discovered\" alt=\"danger\"> PROBLEM_TEXT</p></div>";
			}else {
				content = "<div id=\"REF_TOKEN\"><p class=\"bg-warning\"><img src=\"assets/globally-shared/images/icon-warning.svg\" title=\"Serious problem discovered\" alt=\"warning\" > PROBLEM_TEXT</p></div>";
			}						
			return content.replace("PROBLEM_TEXT", pcDescription.getDetailedDescription());

		} catch (Exception e) {
			s_logger.error("Failed to getProblemStatement: "+ExceptionUtil.getDetails(e));
		}
		return "";
	}

	public boolean daemonStatusExist(int threadDumpId) {
		AnalysisResult result = getResult(threadDumpId);
		return ThreadDaemonHTMLBuilder.daemonStatusExist(result);
	}

	public StringBuilder toDaemonStatusContent(int threadDumpId, HttpServletRequest request) {
		AnalysisResult result = getResult(threadDumpId);
		return ThreadDaemonHTMLBuilder.toDaemonStatusContent(result, threadDumpId, request);
	}

	public String threadDaemonJSON(int threadDumpId) {
		AnalysisResult result = getResult(threadDumpId);
		return ThreadDaemonHTMLBuilder.threadDaemonJSON(result
				.getThreadsDaemonStatus());
	}

	public String threadDaemonColorset(int threadDumpId) {
		AnalysisResult result = getResult(threadDumpId);
		return ThreadDaemonHTMLBuilder.threadDaemonColorset(result
				.getThreadsDaemonStatus());
	}

	public boolean threadGroupExist(int threadDumpId) {
		AnalysisResult result = getResult(threadDumpId);
		return ThreadGroupHTMLBuilder.threadGroupExist(result);
	}

	public StringBuilder toThreadGroupContent(int threadDumpId, ProblemPrinter pc, HttpServletRequest request) {
		AnalysisResult result = getResult(threadDumpId);
		return ThreadGroupHTMLBuilder.toThreadGroupContent(result, threadDumpId, pc, request);
	}

	public String threadGroupJSON(int threadDumpId) {
		AnalysisResult result = getResult(threadDumpId);
		return ThreadGroupHTMLBuilder.threadGroupJSON(result.getThreadGroups());
	}

	public String threadGroup3DJSON(int threadDumpId) {
		AnalysisResult result = getResult(threadDumpId);
		return ThreadGroupHTMLBuilder.threadGroup3DJSON(result
				.getThreadGroups());
	}

	public String threadGroup3DLegends(int threadDumpId) {
		AnalysisResult result = getResult(threadDumpId);
		return ThreadGroupHTMLBuilder.threadGroup3DLegends(result.getThreadGroups());
	}

	/**
	 * Guards getHeapStats and toHeapStatsContent, which dereference the dump without any checks of
	 * their own.
	 */
	public Boolean heapStatsExists(int threadDumpId) {
		AnalysisResult result = getResult(threadDumpId);
		return (result.getThreadDump()!=null && result.getThreadDump().getHeapStats()!=null);
	}

	public JVMHeapStats getHeapStats(int threadDumpId) {
		AnalysisResult result = getResult(threadDumpId);
		return result.getThreadDump().getHeapStats();
	}

	public String toHeapStatsContent(int threadDumpId) {
		AnalysisResult result = getResult(threadDumpId);
		return HeapStatsHTMLBuilder.toHeapStatsContent(result.getThreadDump().getHeapStats());
	}

	/**
	 * True only when the result carries a non-empty WebLogic thread state list.
	 */
	public Boolean weblogicThreadStatesExist(int threadDumpId) {
		AnalysisResult result = getResult(threadDumpId);
		return result.getWeblogicThreadStates() != null
				&& result.getWeblogicThreadStates().size() > 0;
	}

	public StringBuilder toWeblogicThreadStatesContent(int threadDumpId, ProblemPrinter pc, HttpServletRequest request) {
		AnalysisResult result = getResult(threadDumpId);
		return toWeblogicThreadStatesContent(result, threadDumpId, pc, request);
	}

	public StringBuilder toWeblogicThreadStatesContent(AnalysisResult result, int threadDumpId, ProblemPrinter pc, HttpServletRequest request) {
		String dumpId = String.valueOf(threadDumpId);
		return ThreadCountHTMLBuilder.toWeblogicThreadStatesContent(result.getWeblogicThreadStates(), dumpId, pc, request);
	}

	public StringBuilder buildLengthyContent(int threadDumpId, ProblemPrinter pc, HttpServletRequest request) {
		AnalysisResult result = getResult(threadDumpId);
		return buildLengthyContent(result, String.valueOf(threadDumpId), pc, request);
	}

	public StringBuilder buildLengthyContent(AnalysisResult result, String threadDumpId, ProblemPrinter pc, HttpServletRequest request) {
		return LengthyHTMLBuilder.toLengthyThreadsContent(result.getLengthyThreads(), threadDumpId, pc, request);
	}

	/**
	 * Passes false to threadStatesJSON, so each point's y value is a percentage of all
	 * lengthy-stack threads, not a raw count.
	 */
	public String lengthyThreadsJSON(int threadDumpId) {
		AnalysisResult result = getResult(threadDumpId);
		return threadStatesJSON(result.getLengthyThreads(), false);
	}

	public String lengthyThreadsColorset(int threadDumpId) {
		AnalysisResult result = getResult(threadDumpId);
		return lengthyThreadsColorset(result.getLengthyThreads());
	}

	/**
	 * Builds a CanvasJS colour set with one colour per stack-size bucket. It returns an empty
	 * string for a null or empty list, so the page then defines no set.
	 */
	public static String lengthyThreadsColorset(List<SameTypeThreads> lengthyThreads) {
		StringBuilder builder = new StringBuilder();
		if (lengthyThreads == null || lengthyThreads.size() == 0) {
			return builder.toString();
		}
		builder.append("CanvasJS.addColorSet(\"colorset-portfolio\", [");
		for (Iterator<SameTypeThreads> iterator = lengthyThreads.iterator(); iterator
				.hasNext();) {
			SameTypeThreads sameTypeThreads = iterator.next();
			String stackSizeString = sameTypeThreads.getType();
			// Colours are appended in list order, so each one lines up with the point
			// lengthyThreadsJSON builds from the same position. The StackSize value is parsed from
			// the group's type string.
			switch (StackSize.fromString(stackSizeString)) {
			case MORE_THAN_FOUR_HUNDRED:
				builder.append("\"#D9534F\",");
				break;
			case BETWEEN_HUNDRED_FOUR_HUNDRED:
				builder.append("\"#1AA89C\",");
				break;
			case BETWEEN_TEN_HUNDRED:
				builder.append("\"#E28E41\",");
				break;
			case LESS_THAN_TEN:
				builder.append("\"#337AB7\",");
				break;
			}
		}
		builder.append("]); ");
		return builder.toString();
	}

	public StringBuilder toExceptionContent(int threadDumpId, ProblemPrinter pc, HttpServletRequest request) {
		AnalysisResult result = getResult(threadDumpId);
		return toExceptionContent(result, threadDumpId, pc, request);
	}

	public StringBuilder toExceptionContent(AnalysisResult result, int threadDumpId, ProblemPrinter pc, HttpServletRequest request) {
		return ExceptionHTMLBuilder.toProblemContent(result, threadDumpId, pc, request);
	}

	public StringBuilder buildResourceConsumptionContent(int threadDumpId, ProblemPrinter pc, HttpServletRequest request) {
		AnalysisResult result = getResult(threadDumpId);
		return buildResourceConsumptionContent(result, threadDumpId, pc, request);
	}

	public StringBuilder buildResourceConsumptionContent(AnalysisResult result, int threadDumpId, ProblemPrinter pc, HttpServletRequest request) {
		return ThreadResourcesConsumptionHTMLBuilder.toTableContent(result, threadDumpId, pc, request);
	}

	public String toResourceConsumptionCPUJson(int threadDumpId) {
		AnalysisResult result = getResult(threadDumpId);
		return ThreadResourcesConsumptionHTMLBuilder.cpuGraphJson(result);
	}

	public String toResourceConsumptionMemJson(int threadDumpId) {
		AnalysisResult result = getResult(threadDumpId);
		return ThreadResourcesConsumptionHTMLBuilder.memGraphJson(result);
	}

	public StringBuilder toThreadCount(int threadDumpId) {
		AnalysisResult result = getResult(threadDumpId);
		return ThreadCountHTMLBuilder.toThreadCount(result.getThreadDump());
	}

	public StringBuilder toThreadCountConent(int threadDumpId,
			HttpServletRequest request) {
		AnalysisResult result = getResult(threadDumpId);
		return ThreadCountHTMLBuilder.toThreadCountConent(
				result.getThreadDump(), request);
	}

	/**
	 * Decides how many ranked entries a table or chart shows. For example, 3 entries round to 2,
	 * which is below 6, so min(3, 6) gives 3. For 8 entries, 6.4 rounds to 6 and stays. For 20
	 * entries, 16 is clamped to 10. An empty list gives 0.
	 */
	public static float getDisplayCount(int threadCount) {
		float displayCount = Math.round(threadCount * (DISPLAY_PERCENTAGE / 100));
		if (displayCount < MIN_COUNT) {
			displayCount = Math.min(threadCount, MIN_COUNT);
		}
		if (displayCount > MAX_COUNT) {
			displayCount = MAX_COUNT;
		}
		return displayCount;
	}

	/**
	 * Renders the "top methods" table: one row per group of threads sharing a last-executed
	 * method, limited to getDisplayCount rows. Each row has a thread count, the escaped method
	 * name with an optional problem note, a stack trace link, and a percentage bar.
	 */
	public StringBuilder toTopMethodsContent(ThreadDump threadDump,
			List<SameTypeThreads> sameMethodThreads, String dumpId, ProblemPrinter pc, HttpServletRequest request) {
		try {			
			// No groups means the shared "not reported" block is returned, not a copy of it.
			if (sameMethodThreads == null || sameMethodThreads.size()==0) {
				return NOT_REPORTED_IN_TD;
			}
			StringBuilder builder = new StringBuilder("<table class='table'>");
			builder.append(
					"<tr><th>Thread Count</th><th style=\"width: 65%\">Method</th><th>Percentage</th></tr>");
			float displayCount = getDisplayCount(sameMethodThreads.size());		
			for (int counter = 0; counter < displayCount; counter++) {
				builder.append("<tr>");
				SameTypeThreads sameMethodThreadsObj = sameMethodThreads.get(counter);
				List<FThread> threads = sameMethodThreadsObj.getThreads();
				String methodName = sameMethodThreadsObj.getType();
				int totalThreads = threadDump.getThreads().size();
				// Share of the whole dump taken by this method's threads, rounded. For example, 30
				// of 120 threads gives 25.
				int percentage = getPercentage(threads.size(), totalThreads);			
				
				if(!StringUtil.isValid(methodName)) {methodName = "method";}
				
				builder.append("<td class='wrap'>" + threads.size() + " threads ");			
				String anchor = "<a href=\"threads.jsp?traceId="+sameMethodThreadsObj.getId()+"&pc&dumpId="+dumpId+"&type=tm"+ReportURL.ycParam(request)+"\" target=\"_blank\">";	
				
				StringBuilder problemDesc = new StringBuilder();
				// A problem note is added only for large dumps (over 100 threads) where the group
				// exceeds 20% and its first thread is actually active. WAITING, TIMED_WAITING and
				// undetermined states are excluded, and so are forced dumps.
				if(totalThreads > 100 && percentage > 20 && threads.get(0).getState() != ThreadState.WAITING && threads.get(0).getState() != ThreadState.TIMED_WAITING && 
						threads.get(0).getState() != ThreadState.UNABLE_DETERMINE && !threadDump.isForcedThreadDump()) {
					computeSeverity(threads, pc, problemDesc, methodName, anchor );				
				}							

				// Single-digit percentages get a leading non-breaking space so that the column
				// stays aligned.
				String percentageString = "" +percentage; 
				if(percentage < 10) {
					percentageString = "&nbsp;"+ percentage;
				}
			
				builder.append("</td>");
				builder.append("<td class='wrap'>"+escapeHtml(methodName))
				.append(problemDesc)
				.append("<br/><span style='font-size: 80%;'> To see stack trace "+anchor+" <u>click here.</u></a></span>");
				builder.append("</td>");						
				// The spacer image is stretched to the percentage in pixels, so a 25% row draws a
				// 25-pixel bar.
				builder.append("<td class='wrap'>"+percentageString+"% <img src=\"assets\\images\\spacer.gif\" width=\""+percentage+"\" height=\"18\" alt=\""+percentage+"%\" style=\"background:#E28E41;\" data-toggle=\"tooltip\" title=\""+percentage+"%\">").append("</td>");
				builder.append("</tr>");
			}
			builder.append("</table>");
			return builder;
		}catch (Exception e) {
			s_logger.error("Failed to build toTopMethodsContent: "+ExceptionUtil.getDetails(e));
			return NOT_REPORTED_IN_TD;
		}		
	}

	public StringBuilder toTopMethodsContent(int threadDumpId, ProblemPrinter pc, HttpServletRequest request) {
		AnalysisResult result = getResult(threadDumpId);
		ThreadDump threadDump = result.getThreadDump();
		List<SameTypeThreads> sameMethodThreads = result.getSameMethodThreads();
		
		String dumpId = String.valueOf(threadDumpId);
		return toTopMethodsContent(threadDump, sameMethodThreads, dumpId, pc, request);
	}

	/**
	 * Renders the user-defined pattern matches as a table: one row per pattern, with its match
	 * count and links to each matching thread. Each link opens a modal showing the thread's stack
	 * with the matched lines highlighted.
	 */
	public StringBuilder toMyPatterns(int threadDumpId, HttpServletRequest request) {
		StringBuilder builder = new StringBuilder();
		try {
			// Numbers the modals across all pattern rows. Every link's data-target therefore
			// points at a unique myModalN id on the page.
			int counter = 1;
			AnalysisResult aResult = getResult(threadDumpId);
			// Two gates apply: no declared patterns at all, or declared patterns with no computed
			// matches. Both give a fresh copy of the "No Pattern Found" block.
			if(aResult.getDeclaredPatterns() == null || aResult.getDeclaredPatterns().size() == 0) {
				return new StringBuilder(NOT_REPORTED_IN_MY_PATTERN);
			}
			
			builder.append("<table class='table' id='my-pattern-table'>");
			builder.append(
					"<tr><th style='width: 25%'>Pattern</th><th style='width: 16%'>Thread Count</th><th>Matching Thread</th></tr>");
			Map<StackPattern, Map<FThread, HighlightRange>> findMatchingThreads = aResult.getMyPatterns();
			
			if(findMatchingThreads == null || findMatchingThreads.size() == 0) {
				return new StringBuilder().append(NOT_REPORTED_IN_MY_PATTERN);
			}	
			
			for (Map.Entry<StackPattern, Map<FThread, HighlightRange>> pattern : findMatchingThreads.entrySet()) {
				StackPattern name = pattern.getKey();
				builder.append("<tr>").append("<td class='wrap' style='text-align:center;'>" + name.getName() + "</td>");
				Map<FThread, HighlightRange> value = pattern.getValue();
				int size = value.size();
				builder.append("<td class='wrap' style='text-align:center;'>" + size + "</td>")
					.append("<td class='wrap'>");
				int count = 1;
				int limit = 1;
				for (Map.Entry<FThread, HighlightRange> matchingThread : value.entrySet()) {
					try {
						String comma = "";
						// With more than LIMIT_THREADS matches, every link except the 40th gets a
						// trailing comma, because the 40th is followed by the "more" note.
						// Otherwise showComma leaves the comma off only the last link.
						if (size > LIMIT_THREADS) {
							if (count == LIMIT_THREADS)
								comma = "";
							else
								comma = ", ";
						} else {
							comma = showComma(count, size);
						}
						FThread keys = matchingThread.getKey();
						HighlightRange highlightRange =  matchingThread.getValue();
						int start = highlightRange.getStartLine();
						int end = highlightRange.getEndLine();					
						
						// Only the first LIMIT_THREADS matches get a link and a modal. The counter
						// advances only here, so the modal ids stay consecutive.
						if (count <= LIMIT_THREADS) {
							builder.append("<u><a role='dialog' data-toggle=\"modal\" data-target=\"#myModal"+counter+"\">"+ escapeHtml(keys.getName()) + "</a></u>"
									+ comma + "")
									.append("&nbsp");
							builder.append("<div id=\"myModal"+counter+"\" class=\"modal fade\" role=\"dialog\"><div class=\"modal-dialog modal-lg\"><div class=\"modal-content\">")
									.append("<div class=\"modal-header\" style=\'padding:0px;margin-left:10px;border-bottom: 3px solid #e5e5e5;\'><button type=\"button\" class=\"close\" data-dismiss=\"modal\" style=\'margin-right:10px;\'>&times;</button><h4 class=\"modal-title\" style=\'font-weight:bold;\'>"+escapeHtml(String.valueOf(keys))+"</h4></div>")
									.append("<div class=\"modal-body\" id=\'mypattern-body\' style=\'border-bottom: 3px solid #e5e5e5;\'><p>" + matchingThreads(keys.getStackTrace(), start, end) + "</p></div>")
									.append("<div class=\"modal-footer\"><button type=\"button\" class=\"btn btn-default btn-primary\" data-dismiss=\"modal\">Ok</button></div>")
									.append("</div></div></div>");					
							counter++;								
						}
						// The limit flag makes the summary appear once. For 45 matches it is added
						// at count 40 as "and 5 more threads...", and counts 41 to 45 add nothing.
						if (count >= LIMIT_THREADS && limit == 1) {
							builder.append("<br/><br/>").append("and ").append(size - count)
								.append(" more threads...");
							limit++;
						}
					}catch (Exception e) {
						s_logger.error("Failed at buildMyPatterns: because of: "+ExceptionUtil.getDetails(e));					
					}										
					count++;
				}					
				builder.append("</td>").append("</tr>");
			}			
			builder.append("</table>");		
			return builder;
		}catch(Exception e) {
			s_logger.error("Failed to build toMyPatterns: "+ExceptionUtil.getDetails(e));
			return new StringBuilder(FAILED_PATTERN);
		}		
	}
	
	/**
	 * Comma separator for a 1-based position: none after the last item, ", " after every other.
	 */
	public static String showComma(int count, int size) {
		return count == size ? "" : ", ";
	}
	
	/**
	 * Rebuilds a stack trace as text, one prettified line per stack line. Lines whose zero-based
	 * index falls within startIndex and endIndex, both inclusive, are wrapped in mark tags; for
	 * example, start 2 and end 4 highlight the third to fifth lines.
	 */
	public static String matchingThreads(StackTrace stackTrace, int startIndex, int endIndex) {
		List<String> stackLines = stackTrace.getStackLines();
		StringBuilder builder = new StringBuilder();
		int count = 0;
		for (String stackline : stackLines) {
			stackline = Beautician.prettyStackLine(stackline).toString();
			if (count >= startIndex && count <= endIndex) {
				builder.append("<mark>").append(stackline).append("</mark>").append("\n");
			} else {
				builder.append(stackline + "\n");
			}
			count++;
		}					
		// Leading and trailing spacing is trimmed per line by the servlet helper before the text
		// goes into the modal body.
		return FTMyPatternServlet.removeSpaceEachLine(builder.toString());	
	}

	/**
	 * Unlike the dump-id overload, this one uses the ThreadDump passed in, not the result's own
	 * dump, for totals and the forced-dump check.
	 */
	public StringBuilder toTopMethodsContent(int threadDumpId,
			AnalysisResult result, ThreadDump threadDump, ProblemPrinter pc, HttpServletRequest request) {
		List<SameTypeThreads> sameMethodThreads = result.getSameMethodThreads();
		String dumpId = String.valueOf(threadDumpId);
		return toTopMethodsContent(threadDump, sameMethodThreads,dumpId, pc, request);
	}

	/**
	 * Registers a WARNING-level "last executed method" problem and appends its markup after a line
	 * break. It always returns WARNING; the caller has already decided the group deserves a note.
	 */
	public Severity computeSeverity(List<FThread> rsiThreads, ProblemPrinter pc, StringBuilder builder, String methodName, String anchor) {
		ProblemCountDescription pcDescription = PCDescriptionFactory.buildLastExecutedMethodsDescription(Severity.WARNING, rsiThreads, anchor, methodName, pc);
		builder.append(newLine()).append(pc.addProblemCount(pcDescription));
		return Severity.WARNING;
	}

	/**
	 * Classifies a group of threads with identical stacks by checking rules in a fixed order. The
	 * first rule that matches appends its problem markup, prefixed by a line break, and returns
	 * its severity. Otherwise NONE is returned with nothing appended. Only the first thread's
	 * state and stack are examined. The list must be non-empty, because get(0) is called before
	 * the null check.
	 */
	public static Severity computeSeverity(AnalysisResult aResult, List<FThread> rsiThreads, int totalThreadsCount, StringBuilder builder, ProblemPrinter pc, ThreadDump threadDump, String anchor) {
		FThread aThread = rsiThreads.get(0);
		if(aThread == null) {
			return Severity.NONE;
		}
		// The thresholds are computed in int arithmetic before widening, so they truncate. With
		// 250 threads: min 25, max 200, 70% gives 175. With 15 threads the 10% threshold is 1.
		float minthresholdCount = totalThreadsCount * MIN_THREADS_THRESHOLD_PERCENTAGE / 100;
		float maxthresholdCount = totalThreadsCount * MAX_THREADS_THRESHOLD_PERCENTAGE / 100;
		float percent70Count = totalThreadsCount * PERCENTAGE_70_THRESHOLD / 100;

		// Non-forced dumps with at least 6 BLOCKED threads are DANGER. SecureRandom and
		// class-loading stacks get specific descriptions, and all others get the general blocked
		// description.
		if (rsiThreads.get(0).getState() == ThreadState.BLOCKED && rsiThreads.size() > BLOCKED_THREAD_COUNT_THRESHOLD && !threadDump.isForcedThreadDump()) {
			if (ThreadUtil.isSecureRandomThread(aThread)) {
				ProblemCountDescription pcDescription = PCDescriptionFactory.buildBlockedUUIDRSIDescription(Severity.DANGER, rsiThreads, anchor, pc);
				builder.append(newLine()).append(pc.addProblemCount(pcDescription));
				return Severity.DANGER;
			}
			if (ThreadUtil.isClassLoaderThread(aThread)) {
				ProblemCountDescription pcDescription = PCDescriptionFactory.buildBlockedClassLoadingRSIDescription(Severity.DANGER, rsiThreads, anchor, pc);
				builder.append(newLine()).append(pc.addProblemCount(pcDescription));
				return Severity.DANGER;
			}
			// Groups whose first thread already appears in the transitive block graph are left to
			// that section, so no problem is counted here.
			if (ThreadUtil.isPresentInTransitiveBlockGraph(aResult.getTransitiveLocks(), aThread)) {
				return Severity.NONE;
			}
			ProblemCountDescription pcDescription = PCDescriptionFactory.buildBlockedGeneralRSIDescription(Severity.DANGER, rsiThreads, anchor, pc);
			builder.append(newLine()).append(pc.addProblemCount(pcDescription));
			return Severity.DANGER;
		}

		// In forced dumps a BLOCKED group only needs 10% of all threads, and it is reported as a
		// WARNING, not DANGER.
		if (rsiThreads.get(0).getState() == ThreadState.BLOCKED && rsiThreads.size() >= minthresholdCount && threadDump.isForcedThreadDump()) {
			ProblemCountDescription pcDescription = PCDescriptionFactory.buildBlockedGeneralRSIDescription(Severity.WARNING, rsiThreads, anchor, pc);
			builder.append(newLine()).append(pc.addProblemCount(pcDescription));
			return Severity.WARNING;
		}

		// In forced dumps, threads in native code are reported only when they make up 70% of the
		// dump.
		if (rsiThreads.get(0).getState() == ThreadState.IN_NATIVE && rsiThreads.size() >= percent70Count && threadDump.isForcedThreadDump()) {
			ProblemCountDescription pcDescription = PCDescriptionFactory.buildNativeRSIDescription(Severity.WARNING, rsiThreads, anchor, pc);
			builder.append(newLine()).append(pc.addProblemCount(pcDescription));
			return Severity.WARNING;
		}

		// A RUNNABLE socket-read group of at least 6 threads is a WARNING in any dump size. That
		// is why this check comes before the total-thread gate below.
		if (aThread.getState() == ThreadState.RUNNABLE && rsiThreads.size() > BLOCKED_THREAD_COUNT_THRESHOLD && ThreadUtil.isSocketReadThread(aThread)) {
			ProblemCountDescription pcDescription = PCDescriptionFactory.buildSocketReadRSIDescription(Severity.WARNING, rsiThreads, anchor, pc);
			builder.append(newLine()).append(pc.addProblemCount(pcDescription));
			return Severity.WARNING;
		}

		// Below 200 threads the remaining share-based rules are skipped entirely.
		if (totalThreadsCount < TOTAL_THREADS_THRESHOLD) {
			return Severity.NONE;
		}

		// RUNNABLE groups of 6 or more count only if they are neither JVM-internal threads nor
		// threads that the utility marks as only appearing runnable.
		if (aThread.getState() == ThreadState.RUNNABLE && rsiThreads.size() >= MIN_COUNT && !ThreadUtil.isMisleadingRunnableThread(aThread) && !ThreadUtil.isJVMThread(aThread)) {
			ProblemCountDescription pcDescription = PCDescriptionFactory.buildRunnableRSIDescription(rsiThreads, anchor, pc);
			builder.append(newLine()).append(pc.addProblemCount(pcDescription));
			return Severity.WARNING;
		}

		// Still catches the runnable groups excluded above for looking misleading, but only once
		// they reach 70% of the dump. JVM threads stay excluded.
		if (aThread.getState() == ThreadState.RUNNABLE && rsiThreads.size() >= percent70Count && !ThreadUtil.isJVMThread(aThread)) {
			ProblemCountDescription pcDescription = PCDescriptionFactory.buildRunnableRSIDescription(rsiThreads, anchor, pc);
			builder.append(newLine()).append(pc.addProblemCount(pcDescription));
			return Severity.WARNING;
		}

		boolean waiting = aThread.getState() == ThreadState.WAITING || aThread.getState() == ThreadState.TIMED_WAITING;
		// Waiting threads with a long stack are reported before the 70% share check
		if (waiting && rsiThreads.size() >= minthresholdCount && LengthyStackTraceAnalyzer.computeStackLength(rsiThreads.get(0)) > 30) {
			ProblemCountDescription pcDescription = PCDescriptionFactory.buildWaitingRSIDescription(Severity.WARNING, rsiThreads, anchor, pc);
			builder.append(newLine()).append(pc.addProblemCount(pcDescription));
			return Severity.WARNING;
		}

		if (waiting && rsiThreads.size() >= percent70Count) {
			// WAITING groups at the 70% share escalate to DANGER from 1000 threads upwards. For
			// example, 1200 waiting threads out of 1500 is DANGER.
			Severity severity = rsiThreads.size() >= 1000 ? Severity.DANGER : Severity.WARNING;
			ProblemCountDescription pcDescription = PCDescriptionFactory.buildWaitingRSIDescription(severity, rsiThreads, anchor, pc);
			builder.append(newLine()).append(pc.addProblemCount(pcDescription));
			return severity;
		}

		return Severity.NONE;
	}

	public StringBuilder toRepeatingStackTraceContent(int threadDumpId,
			ProblemPrinter pc, HttpServletRequest request) {
		AnalysisResult aResult = getResult(threadDumpId);
		return toRepeatingStackTraceContent(aResult, String.valueOf(threadDumpId), pc, request);
	}

	/**
	 * Renders the identical-stack-trace table, one row per group up to getDisplayCount. Each group
	 * is run through the static computeSeverity, and any problem note is appended to its row.
	 */
	public StringBuilder toRepeatingStackTraceContent(AnalysisResult aResult, String dumpId, ProblemPrinter pc, HttpServletRequest request) {
		try {
			ThreadDump threadDump = aResult.getThreadDump(); 			
			List<RepeatingStackTraceThreads> sameStackTraceObjects = aResult.getSameStackTraceObjects();
			StringBuilder builder = new StringBuilder(
				"<div class=\"table-responsive\"><table class='table'><tr><th style=\"width:150px !important;\">Thread Count</th><th>Identical Stack trace</th></tr>");
			
			// A null list still returns the table header, left unclosed. On an exception, an empty
			// builder is returned instead.
			if(sameStackTraceObjects == null) {
				return builder;
			}				
			
			int counter = 0;
			int totalThreadCount = threadDump.getThreads().size(); 
			float displayCount = getDisplayCount(sameStackTraceObjects.size());
			for (counter = 0; counter < displayCount; counter++) {
				builder.append("<tr>");
				RepeatingStackTraceThreads sameStackTraceThreadsObj = sameStackTraceObjects.get(counter);
				List<FThread> threads = sameStackTraceThreadsObj.getThreads();
				ThreadState state = threads.get(0).getState();			
				String stateString = "";
				// The state label is left out when it is null or could not be determined, so only
				// the count and "threads" show.
				if (state != null && state != ThreadState.UNABLE_DETERMINE) {
					stateString = " " + state + "<br/>";
				}
				builder.append("<td class='wrap'>" + threads.size() + stateString + " threads ");
				String anchor = "<a href=\"threads.jsp?traceId="+sameStackTraceThreadsObj.getId()+"&pc&dumpId="+dumpId+"&type=rs"+ReportURL.ycParam(request)+"\" target=\"_blank\"><u>";
				StringBuilder sevBuilder = new StringBuilder();
				// Problems are recorded on pc during rendering, so each row's note and counter
				// reflect the order the rows are drawn in.
				Severity severity = computeSeverity(aResult, threads, totalThreadCount, sevBuilder, pc, threadDump, anchor);
				// When a problem was recorded, the bare "pc" query flag in the link becomes "pc="
				// plus the printer's current counter. This lets the linked page point to that
				// problem.
				if(severity != Severity.NONE) {
					anchor = anchor.replace("pc", "pc="+pc.getProblemCounter());
				}				
				// The short stack goes first, then the link. The severity markup follows with its
				// line breaks removed, so the note stays inline in the cell.
				builder.append("</span></td> <td class='wrap'>"+Beautician.shortVersion(threads.get(0).getStackTrace())+"<br/><span style='font-size: 80%;'>See complete "+anchor+"stacktrace.</u></a></span>").
				append(sevBuilder.toString().replaceAll("<br/>", ""));
				
				builder.append("</td></tr>");
			}
			builder.append("</table></div>");
			return builder;
		}catch(Exception e) {
			s_logger.error("Failed to build rsi contents: "+ExceptionUtil.getDetails(e));
		}
		return new StringBuilder();
	}

	/**
	 * True only when execution times were computed and this dump id is among the filtered results
	 * of the multi-dump analysis. Errors are logged and give false.
	 */
	public boolean showMethodsExecutionTime(MultiDumpAnalysisResult mResult, int threadDumpId) {
		try {
			if (mResult.getMethodsExecutionTime()==null || mResult.getMethodsExecutionTime().isEmpty()) {
				return Boolean.FALSE;
			}	
			
			for (AnalysisResult result : mResult.getFilteredAnalysisResults()) {
				if(result.getThreadDumpId() == threadDumpId) {
					return Boolean.TRUE;
				}
			}	
		}catch(Exception e) {
			s_logger.error("Failed to check thread profiler contents: "+ExceptionUtil.getDetails(e));
		}
		return Boolean.FALSE;				
	}
	
	/**
	 * Lists every method with a measured execution time, together with links to the threads of
	 * this dump that were executing it. Methods with no such threads produce no row.
	 */
	public StringBuilder toThreadProfilerContent(MultiDumpAnalysisResult mResult, int threadDumpId, HttpServletRequest request) {
		if (mResult == null) {
			return NOT_REPORTED_IN_TD;
		}
		try {
			StringBuilder builder = new StringBuilder("<div id=\"thread-profiler\"><div class=\"table-responsive\">")
					.append("<table class='table'><tr><th width=\"30%\">Method</th><th>Execution Time (approximate)</th><th>Threads</th></tr>");
			
			List<MethodExecutionTime> methodExecutionTime = mResult.getMethodsExecutionTime();			
			for (MethodExecutionTime methodExecTime : methodExecutionTime) {
				String methodName = methodExecTime.getMethod();
				
				// Assumes every method in the timing list also has an entry in the
				// executing-threads map.
				List<SameThreadAcrossDumps> methodThreads = mResult.getMethodsExecutingThreads().get(methodName);
				// Counted before the link loop, so the "more" note knows how many links were left
				// out.
				long threadsInDump = methodThreads.stream().filter(methodThread -> methodThread.getDumpIds().contains(threadDumpId)).count();
				
				StringBuilder threadAnchors = new StringBuilder();
				
				int counter = 1;
				for (SameThreadAcrossDumps methodThread : methodThreads) {
					if(!methodThread.getDumpIds().contains(threadDumpId)) {continue;}
					String anchor = "<a href=\"thread.jsp?tId="+CodecUtil.base64Encode(methodThread.getUniqueThreadId())+"&dumpId="+threadDumpId+ReportURL.ycParam(request)+"\" title=\""+escapeHtml(methodThread.getName())+"\" target=\"_blank\"><u>";
					threadAnchors.append(anchor).append(escapeHtml(methodThread.getName())).append("</u></a>").append(", ");
					// At most 20 links are written. For 27 threads in this dump, the 20th link is
					// followed by "and 7 more threads...", and the loop stops.
					if(counter == 20 && threadsInDump > 20) {
						threadAnchors.append("<br/><br/>and ").append(threadsInDump - 20)
						.append(" more threads...");
						break;
					}
					counter++;
				}
				// No links means no thread from this dump executed the method, so the row is
				// skipped.
				if(threadAnchors == null || threadAnchors.length() == 0) {continue;}
				
				builder.append("<tr class=\"item\">");
				builder.append("<td class='wrap'>" + escapeHtml(methodName) )
						.append("</td>");
				builder.append("<td class='wrap'>" + (methodExecTime.isGreaterThanExecTime()? "> ": "") + methodExecTime.getPrettyExecutionTime() )
						.append("</td>");
				// Cuts off the last two characters, which is the ", " after the final link when
				// the loop ran to the end.
				builder.append("<td class='wrap'>" + threadAnchors.substring(0, threadAnchors.length()-2) )
						.append("</td>");
				builder.append("</tr>");
			}		

			builder.append("</table></div></div>");
			return builder;
		}catch(Exception e) {
			s_logger.error("Failed to build thread profiler contents: "+ExceptionUtil.getDetails(e));
		}
		return NOT_REPORTED_IN_TD;
	}

	/**
	 * Writes each transitive lock root as text from DepthFirstBranchTraverser, limited by LIMIT,
	 * inside pre tags so the line layout survives. An empty input gives a plain "No Transitive
	 * blocks found" line.
	 */
	public StringBuilder toTransitiveLocksContent(List<Node<FThread>> transitiveLocks) {
		StringBuilder builder = new StringBuilder();
		if (transitiveLocks == null || transitiveLocks.size() == 0) {
			builder.append("No Transitive blocks found" + newLine());
			builder.append(newLine());
			return builder;
		}

		for (Node<FThread> node : transitiveLocks) {
			DepthFirstBranchTraverser<FThread> traverser = new DepthFirstBranchTraverser<FThread>(LIMIT);
			traverser.traverse(node);
			builder.append(startStrong()).append(traverser.toText()).append(endStrong());
		}
		return builder;
	}
	
	public StringBuilder toNoMadContent(int threadDumpId, Map<String, List<String>> leprechaunContent, ProblemPrinter pc, HttpServletRequest request) {
		AnalysisResult myAnalysisResult = getResult(threadDumpId);
		return toNoMadContent(myAnalysisResult, leprechaunContent, pc, threadDumpId, request);
	}
	
	/**
	 * Reports a finalizer stuck in a finalize method, with the problem note followed by the
	 * thread's pretty stack. It returns null, not an empty builder, when leprechaun content exists
	 * or no such thread was found, so callers must check for null.
	 */
	public StringBuilder toNoMadContent(AnalysisResult myAnalysisResult, Map<String, List<String>> leprechaunContent, ProblemPrinter pc, int threadDumpId, HttpServletRequest request) {
		if (leprechaunContent != null && leprechaunContent.size() > 0) {
			return null; // a reported leprechaun trap suppresses the nomad finalizer report
		}		
		FThread noMadThread = myAnalysisResult.getNomadFinalizer();		
		if(noMadThread == null) {
			return null;
		}
		
		// The class whose finalize method the thread is running, taken from its stack. It is
		// passed to the description factory.
		String finalizeClassName = ThreadUtilFinalize.getFinalizeClass(noMadThread);

		ProblemCountDescription pcDescription = PCDescriptionFactory.buildNoMadFinalizerDesc(finalizeClassName, pc, threadDumpId);

		return new StringBuilder().append(pc.addProblemCount(pcDescription)).append(newLine()).
				append(Beautician.pretty(noMadThread, false, request));
	}
	
	public Map<String, List<String>> toLeprechaunTrapContent(int threadDumpId, ProblemPrinter pc, HttpServletRequest request) {
		AnalysisResult myAnalysisResult = getResult(threadDumpId);	
		return toLeprechaunTrapContent(myAnalysisResult, threadDumpId, pc, request);
	}
		
	/**
	 * Builds one entry per root that blocks the finalizer. Each key is the graph page URL, and
	 * each value holds two strings: a title naming the contended lock with the blocked count, and
	 * the problem markup. The map is a HashMap, so entries come back in no fixed order.
	 */
	public Map<String, List<String>> toLeprechaunTrapContent(AnalysisResult myAnalysisResult, Integer dumpId, ProblemPrinter pc, HttpServletRequest request) {
			Map<String, List<String>> content= new HashMap<String, List<String>>();
			FThread finalizerThread = ThreadUtilFinalize.getFinalizerThread(myAnalysisResult.getThreadDump());
			List<Node<FThread>> finalizerBlockingNodes = myAnalysisResult.getBlockedFinalizerRootNodes();
			// No blocking roots gives an empty map, so the finalizer thread lookup above is the
			// only work done in that case.
			if(finalizerBlockingNodes == null || finalizerBlockingNodes.size() <= 0) {
				return content;
			}		
			 
			for (Node<FThread> node : myAnalysisResult.getBlockedFinalizerRootNodes()) {
				Integer nodeId = node.getId();	
				// el0 of the node count pair is used both as the page's threadCount and as the
				// blocked count in the title.
				int childNodesCount = ThreadUtil.nodeCount(node).el0;			
				String pageURL = "transitive-graph-body.jsp?nId="+nodeId+"&tId="+escapeHtml(finalizerThread.uniqueId())+"&dumpId="+dumpId+"&threadCount="+childNodesCount;		                  
				
				// The lock the root holds that its first child waits on. The title and description
				// dereference it without a null check.
				Lock lock = getContendingLock(node);
				
				int blockedThreadCount = ThreadUtil.nodeCount(node).el0;
				String threadString = " threads";
				if (blockedThreadCount == 1) {
					threadString = " thread";
				}
				// A count of exactly 1 switches the title to the singular "thread".
				StringBuilder mainText = new StringBuilder("<b>"+escapeHtml(lock.getLockDetails())+ "</b> is blocking "+blockedThreadCount + threadString +".");
				
				FThread blockingThread = node.getEntity();
				String hyperlink = "<a href=\"thread.jsp?tId="+CodecUtil.base64Encode(blockingThread.uniqueId())+"&pc&dumpId="+dumpId+"&graph=true"+ReportURL.ycParam(request)+"\" target=\"_blank\" title=\""+escapeHtml(blockingThread.getName())+"\"><u>";				
				
				ProblemCountDescription pcDesc = PCDescriptionFactory.buildLeprechaunDesc(blockingThread, hyperlink, lock.getLockDetails(), pc);		
				
				StringBuilder brillianceButton=  new StringBuilder();
				brillianceButton.append(pc.addProblemCount(pcDesc));
				List<String> texts = new ArrayList<String>(3);
				texts.add(mainText.toString());
				texts.add(brillianceButton.toString());
				// Keys embed the node id, so two roots share a key only if they share an id. The
				// later one would then replace the earlier.
				content.put(pageURL, texts);
			}
			return content;
	}
	
	/**
	 * Lists each deadlock cycle as thread names joined by " --> ", followed by every member's
	 * prettified stack. One problem note is registered for the whole section, not one per cycle.
	 */
	public StringBuilder toCircularDeadLocksContent(List<List<FThread>> circularDeadLocks, int threadDumpId, ProblemPrinter pc, HttpServletRequest request) {		
		try {
			StringBuilder builder = new StringBuilder();
			if (circularDeadLocks == null || circularDeadLocks.size() == 0) {
				builder.append(NO_CIRCULAR_DEADLOCKS);
				return builder;
			}

			ProblemCountDescription pcDesc = PCDescriptionFactory.buildCircularDeadlockDescription(pc, threadDumpId);
			builder.append(pc.addProblemCount(pcDesc));
			builder.append("<ul>");
			for (List<FThread> circularDeadLock : circularDeadLocks) {
				builder.append("<li> ");
				builder.append("Threads causing circular deadlock: ");
				StringBuilder threadStackTraceBuilder = new StringBuilder();
				// Names and stacks are collected in the same pass. The names go inline right away,
				// and the stacks are added after the name line once the cycle is complete.
				for (int counter = 0; counter < circularDeadLock.size(); counter++) {
					builder.append("<b>" + escapeHtml(circularDeadLock.get(counter).getName()) + "</b>");
					if ((counter + 1) != circularDeadLock.size()) {
						builder.append(" --> ");
					}
					threadStackTraceBuilder.append(newLine()
							+ Beautician.pretty(circularDeadLock.get(counter), false, request)).append(newLine());
				}
				builder.append(newLine() + threadStackTraceBuilder);
				builder.append("</li>");
			}
			builder.append("</ul>");
			return builder;
		}catch(Exception e) {
			s_logger.error("Failed to compute toCircularDeadLocksContent"+ExceptionUtil.getDetails(e));
		}
		return new StringBuilder(NO_CIRCULAR_DEADLOCKS);
	}

	public StringBuilder toGCThreadsContent(int threadDumpId, ProblemPrinter pc, HttpServletRequest request) {
		AnalysisResult result = getResult(threadDumpId);
		return toGCThreadsContent(result, threadDumpId, pc, request);
	}
	
	/**
	 * Adds a per-type GC thread table beside the GC box, but only when more than one GC thread
	 * type was seen. In every case the output begins by closing the div left open by the box.
	 */
	public static StringBuilder buildGCThreadTypeCount(AnalysisResult result, int dumpId, HttpServletRequest request){
		StringBuilder builder = new StringBuilder();
		Map<GCThreadType, AtomicInteger> gcThreadTypeCount = result.getGcThreadTypeCount();

		// A single type, or none, gets just the closing div, because the box already shows the
		// total.
		if (gcThreadTypeCount != null && gcThreadTypeCount.size() > 1) {
			builder.append("</div><div class='col-sm-6'><table class='table text-center'>");
			builder.append("<tr>")
					.append("<th><center>GC Thread type</center></th><th><center>Count</center></th></tr>");
			
			String anchorTag = "<a href='same-state-threads.jsp?state="+ GC+"&dumpId="+dumpId + ReportURL.ycParam(request)+"' target='_blank'>";
			for (Iterator<GCThreadType> iterator = gcThreadTypeCount.keySet().iterator(); iterator
					.hasNext();) {
				GCThreadType key = iterator.next();
				AtomicInteger count = gcThreadTypeCount.get(key);
				builder.append("<tr><td class='wrap'><u>"
						+ anchorTag + key.getDisplayText() + " </a></u>").append("</td>").append("<td class='wrap' align=\"center\">"
						+ count.intValue() + "</td>").append("</tr>");
			}
			// The total row uses the size of the GC thread list, not the sum of the per-type
			// counters.
			builder.append("<tr>").append("<td>Total").append("</td>")
					.append("<td align=\"center\" class='wrap'>" +result.getGCThreads().size()
							+ "</td>")
					.append("</tr>");
			builder.append("</table></div>");			
		}else {
			builder.append("</div>");
		}
		return builder;
	}
	
	/**
	 * Wraps a coloured count box in a link to the GC threads page. The input is
	 * "prefix@background@text": index 0 is the HTML opener, and indices 1 and 2 colour the footer.
	 */
	public static StringBuilder buildGCBox(String gcBoxPrefix, List<FThread> gcThreads, Integer dumpId, HttpServletRequest request) {
		// prefix, background color and text color are separated by '@'
		String[] color= gcBoxPrefix.split("@");
		return new StringBuilder().append("<a href='same-state-threads.jsp?state="
					+ GC + "&dumpId=" + dumpId+ReportURL.ycParam(request) + "' target='_blank'>").
					append(color[0]+gcThreads.size()+GC_BOX_SUFFIX).
					append("<div class='panel-new-footer text-center' style='background: "+color[1]+";'><span style='color: "+color[2]+";'>View Details</span></div>").
					append("</div></div></a>");
	}
	
	/**
	 * Picks the GC box colour and problem level from the number of GC threads. 0 gives "not
	 * reported", 1 to 50 is green and normal, 51 to 100 is a WARNING with yellow, and more than
	 * 100 is DANGER with red. For example, 75 threads gives a warning and a yellow box.
	 */
	public StringBuilder toGCThreadsContent(AnalysisResult result, Integer dumpId, ProblemPrinter pc, HttpServletRequest request) {
		StringBuilder builder = new StringBuilder();
		try {
			List<FThread> gcThreads = result.getGCThreads();

			if (gcThreads == null || gcThreads.size() == 0) {
				builder.append("<div class='col-sm-12' style=\"margin-left:-15px\"><div class=\"panel new-panel\"><img src=\"assets/yc-images/fastthread-no-data.svg\"></img>&nbsp;Not reported in the thread dump</div></div><br/>");
			}else if (gcThreads.size() <= 50) {
				builder.append(buildGCBox(GC_BOX_GREEN_PREFIX+"@#E5F5F5@#00A99D",gcThreads,dumpId, request))
					.append(buildGCThreadTypeCount(result, dumpId, request)).append("<div class='col-sm-5'></div><div class='col-sm-12'>"
						+ "<i class='fa fa-check-square-o fa-2x' style='color: #222222; padding-bottom: 10px;'>&nbsp;</i> GC thread count is normal</div>");
			} else if (gcThreads.size() <= 100) {
				// In the warning and danger branches the problem note comes before the box, while
				// in the normal branch the message follows it.
				ProblemCountDescription pcDescription = PCDescriptionFactory.buildScavengerDescription(Severity.WARNING, gcThreads, pc, dumpId);
				builder.append("<div class='col-sm-5'></div><div class='col-sm-12'>" + pc.addProblemCount(pcDescription))					
				.append("<br/></div>").append(buildGCBox(GC_BOX_YELLOW_PREFIX+"@#F6E9DE@#F0AD4E",gcThreads,dumpId, request))
				.append(buildGCThreadTypeCount(result, dumpId, request));
			} else {
				ProblemCountDescription pcDescription = PCDescriptionFactory.buildScavengerDescription(Severity.DANGER, gcThreads, pc, dumpId);
				builder.append("<div class='col-sm-5'></div><div class='col-sm-12'>" + pc.addProblemCount(pcDescription))					
				.append("<br/></div>").append(buildGCBox(GC_BOX_RED_PREFIX+"@#F9DFDE@#D9534F",gcThreads,dumpId, request))
				.append(buildGCThreadTypeCount(result, dumpId, request));
			}
			return builder;
		}catch(Exception e) {
			// Any failure shows a green box with a count of 0, closed with the footer.
			return new StringBuilder(GC_BOX_GREEN_PREFIX+0+GC_BOX_SUFFIX+GC_BOX_FOOTER);
		}		
	}
	
	
	/**
	 * A null branch means the finalizer is not blocked. Otherwise the danger icon and the branch
	 * text follow.
	 */
	public StringBuilder toBlockedFinalizerContent(List<FThread> blockedFinalizerBranch) {
		StringBuilder builder = new StringBuilder();
		if (blockedFinalizerBranch == null) {
			builder.append("Finalizer Thread is not blocked");
		} else {
			builder.append(danger()).append(newLine()).append("Finalizer Thread is blocked!!").append(newLine()).
					append(new DepthFirstBranchTraverser().toBranchText(blockedFinalizerBranch));
					
		}
		return builder;
	}

	/**
	 * Renders each blocker/blocked deadlock pair as a sentence and both stacks. Only the first
	 * blocked thread of each pair is named and printed.
	 */
	public StringBuilder toDeadLocksContent(List<BlockerBlocked> deadLocks, int threadDumpId, ProblemPrinter pc, HttpServletRequest request) {
		try {
			StringBuilder builder = new StringBuilder();
			if (deadLocks == null || deadLocks.size() == 0) {
				builder.append(NO_DEADLOCK_FOUND);				
				return builder;
			}

			ProblemCountDescription pcDesc = PCDescriptionFactory.buildDeadlockDescription(pc, threadDumpId);
			builder.append(pc.addProblemCount(pcDesc));
			builder.append(newLine());
			for (Iterator<BlockerBlocked> iterator = deadLocks.iterator(); iterator
					.hasNext();) {
				BlockerBlocked deadLock = iterator.next();

				builder.append(
								"Thread "
										+ startEmphasis()
										+ "<font color=\"#cc3300\">"
										+ escapeHtml(deadLock.getBlocker().getName())
										+ "</font>"
										+ endEmphasis()
										+ " is in deadlock with thread ")
						.append(startEmphasis()
								+ "<font color=\"#cc3300\">"
								+ escapeHtml(deadLock.getBlockeds().get(0).getName())
								+ "</font>" + endEmphasis()).append(newLine())
						.append(newLine())
						.append(Beautician.pretty(deadLock.getBlocker(),
								false, request)).append(newLine())
						.append(Beautician.pretty(deadLock.getBlockeds()
								.get(0), false, request)).append(
								newLine());
			}
			return builder;
		} catch (Exception e) {
			s_logger.error("Failed to compute toDeadLocksContent: "+ExceptionUtil.getDetails(e));
		}
		return new StringBuilder(NO_DEADLOCK_FOUND);
	}

	/**
	 * Lists, for each lock, the blocker's name, how many threads it blocks, and their names. The
	 * warning icon is added once at the top whenever any lock is present.
	 */
	public StringBuilder toBlockedThreadsContent(
			Map<Lock, BlockerBlocked> blockerMap) {
		StringBuilder builder = new StringBuilder();
		if (blockerMap == null || blockerMap.size() == 0) {
			builder.append("No Blocks found" + newLine());
		} else {
			builder.append(warning() + newLine());
			Iterator<Lock> iterator = blockerMap.keySet().iterator();
			while (iterator.hasNext()) {
				Lock lock = iterator.next();
				BlockerBlocked blockerBlocked = blockerMap.get(lock);
				builder.append(
						startEmphasis()
								+ escapeHtml(blockerBlocked.getBlocker().getName())
								+ " is blocking: "
								+ blockerBlocked.getBlockeds().size()
								+ " thread(s) - " + endEmphasis());
				List<FThread> blockeds = blockerBlocked.getBlockeds();
				for (FThread blockedThread : blockeds) {
					// Every name, the last included, is followed by ", ".
					builder.append(escapeHtml(blockedThread.getName())).append(", ");
				}
				builder.append(newLine());
				builder.append(newLine());
			}
		}
		return builder;
	}

	public StringBuilder toThreadStatesContent(int threadDumpId, HttpServletRequest request) {
		AnalysisResult result = getResult(threadDumpId);
		String dumpId = String.valueOf(threadDumpId);
		
		return ThreadCountHTMLBuilder.toThreadStatesContent(result.getThreadStates(), dumpId, request);
	}
	

	/**
	 * Builds the RUNNABLE summary from the thread states and the real runnable application
	 * threads. The printer argument is not used.
	 */
	public StringBuilder toPokerContent(int threadDumpId, ProblemPrinter pc) {
		AnalysisResult result = getResult(threadDumpId);
		String dumpId = String.valueOf(threadDumpId);
		return toRealRunnableContent(result.getThreadStates(),
				result.getRealRunnableAppThreads(), dumpId);
	}

	/**
	 * Compares how many threads the JVM reports as RUNNABLE with how many were judged to be really
	 * running. It picks one of three sentences, and on failure logs it and returns "Failed to
	 * compute".
	 */
	public StringBuilder toRealRunnableContent(List<SameTypeThreads> threadStates, List<FThread> realRunnableThreads, String dumpId) {
		try {
			StringBuilder builder = new StringBuilder();
			int runnableThreadCount = 0;
			List<FThread> runnableThreads = ThreadUtil.getRunnableThreads(threadStates);
			if (runnableThreads != null) {
				runnableThreadCount = runnableThreads.size();
			}
			if (runnableThreadCount == 0) {
				builder.append("There are no threads in RUNNABLE state");
			} else if (runnableThreadCount == realRunnableThreads.size()) {
				builder.append("<span class='alert_text'>" + realRunnableThreads.size() + " threads </span>"
								+ "<a href=\"same-state-threads.jsp?state="
								+ "real_runnable" + "&dumpId="+dumpId+"\">"
								+ "are in RUNNABLE state</a>").append(newLine());
			} else {
				builder.append(
						"JVM has classified " + "<span class='alert_text'>" + runnableThreadCount
								+ " threads </span> in RUNNABLE state. But only <span class='alert_text'>" + realRunnableThreads.size()
								+ " threads </span>"
								+ "<a href=\"same-state-threads.jsp?state="
								+ "real_runnable" + "&dumpId="+dumpId+"\">"
								+ "are really running</a>").append(newLine());
			}
			return builder;
		}catch(Exception e) {
			s_logger.error("Failed to compute: "+ExceptionUtil.getDetails(e));
		}
		return new StringBuilder("Failed to compute");
	}

	public StringBuilder toAthleteContent(int threadDumpId, ProblemPrinter pc, HttpServletRequest request) {
		AnalysisResult result = getResult(threadDumpId);
		return toAthleteContent(result, threadDumpId, pc, request);
	}
	
	/**
	 * Lists the threads judged to be really consuming CPU, each with its id, resource usage and
	 * short stack. The shared tip block is returned when there is nothing to show or an error
	 * occurs.
	 */
	public StringBuilder toAthleteContent(AnalysisResult result, Integer threadDumpId, ProblemPrinter pc, HttpServletRequest request) {
		try {
			List<String> selectedThreads = new ArrayList<String>();
			List<FThread> realRunnableAppThreads = result.getRealRunnableAppThreads();
			
			// When the dump carries top statistics this table is not built, and the tip block is
			// returned straight away.
			if(result.getThreadDump().isTopStatsPresent()) {
				return NOT_REPORTED_WITH_TIP;
			}
			
			if (realRunnableAppThreads == null || realRunnableAppThreads.size() == 0) {
				return NOT_REPORTED_WITH_TIP;
			}
			
			int count = 0;
			StringBuilder builder = new StringBuilder("<div class=\"table-responsive\"><table class='table' id=\"cpu-consuming\"><tr><th style=\"width:50% !important;\">Thread</th><th>CPU consuming thread's stacktrace</th></tr>");
			if (realRunnableAppThreads != null) {				
				for (FThread fThread : realRunnableAppThreads) {
					if(selectedThreads.contains(fThread.getNativeIdDecimal())) {continue;}
					count++;
					// Resource usage text is put on its own line only when there is any.
					StringBuilder resourceConsumption = Beautician.prettyResouceConsumption(fThread, request);
					if(resourceConsumption.length()>0) {
						resourceConsumption = new StringBuilder("<br/>").append(resourceConsumption);						
					}
					
					String anchor = "<a href=\"thread.jsp?tId="+CodecUtil.base64Encode(fThread.uniqueId())+"&dumpId="+threadDumpId+ReportURL.ycParam(request)+"\" title=\""+escapeHtml(fThread.getName())+"\" target=\"_blank\"><u>";
									
					builder.append("<tr>")
					.append("<td class='wrap'>").append(Beautician.prettyId(fThread)).append(resourceConsumption)				
					.append("</td>")
					.append("<td class='wrap'>").append(Beautician.shortVersion(fThread.getStackTrace())+"<br/><span style='font-size: 80%;'>See complete "+anchor+"stacktrace.</u></a></span>").append("</td>")
					.append("</tr>");
				}
			}	
			
			builder.append("</table>").append(LEARN_CPU_DIAGNOSIS)
			.append("</div>");
			// The table is returned only if at least one row was written. Otherwise the
			// fallthrough returns the tip block.
			if(count > 0){
				return builder;	
			}
			
		}catch(Exception e) {
			s_logger.error("Failed to compute: "+ExceptionUtil.getDetails(e));
		}		
		return NOT_REPORTED_WITH_TIP;
	}


	/**
	 * Joins non-null threads with valid names into escaped lines, each ending in a line break. It
	 * returns an empty string for a null or empty list.
	 */
	private String getThreadNames(List<FThread> threads) {
		StringBuilder builder = new StringBuilder();
		if (threads == null || threads.size() == 0) {
			return builder.toString();
		}
		for (FThread fThread : threads) {
			if (fThread == null || !StringUtil.isValid(fThread.getName())) {
				continue;
			}
			builder.append(escapeHtml(fThread.getName())).append("<br/>");
		}
		return builder.toString();
	}

	/**
	 * Replaces the five HTML-significant characters with entities, so that names and lock details
	 * can go into text or quoted attributes. For example, a<b & "c" becomes a&lt;b &amp;
	 * &quot;c&quot;. Null is returned unchanged.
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

	@Override
	public String report(final AnalysisResult result) {
		// Writes to the default REPORT_PATH by delegating to the two-argument overload.
		return report(result, REPORT_PATH);
	}

	@Override
	public String report(final AnalysisResult result, final String filePath) {	
		return null;
	}

	

	public StringBuilder toRepeatingStackTraceJson(int threadDumpId) {
		AnalysisResult result = getResult(threadDumpId);
		return toRepeatingStackTraceJson(result.getSameStackTraceObjects());
	}

	/**
	 * Builds CanvasJS points for the top repeating stacks, labelled stackTrace1, stackTrace2 and
	 * so on, in ranking order. Each entry ends in a comma, so the caller supplies the surrounding
	 * array brackets.
	 */
	public StringBuilder toRepeatingStackTraceJson(List<RepeatingStackTraceThreads> sameStackTraceObjects) {
		try {
			StringBuilder builder = new StringBuilder();
			if(sameStackTraceObjects == null) {
				return builder;
			}
			
			int counter = 0;
			float displayCount = getDisplayCount(sameStackTraceObjects.size());
			for (counter = 0; counter < displayCount; counter++) {				
				RepeatingStackTraceThreads sameStackTraceThreadsObj = sameStackTraceObjects.get(counter);					
				List<FThread> threads = sameStackTraceThreadsObj.getThreads();
				// A missing stack on the first thread gives an empty tooltip instead of failing.
				String stackTraceString = threads.get(0).getStackTrace() != null? Beautician.shortVersion(threads.get(0).getStackTrace()) : "";
				
				// Double quotes are removed so they can't end the JavaScript string literal early,
				// and newlines become line breaks so the tooltip keeps the layout.
				stackTraceString = stackTraceString.replaceAll("\"", "");	
				stackTraceString = stackTraceString.replace("\n", "<br/>");				
				builder.append("{y: " + threads.size() + ", label: " + "\"stackTrace" + (counter + 1)+ "\", stack: \""
								+ stackTraceString + "\", id: \"" + sameStackTraceThreadsObj.getId() + "\"},");		        		 
			}
			return builder;
		}catch(Exception e) {
			s_logger.error("Failed to compute toRepeatingStackTraceJson() "+ExceptionUtil.getDetails(e));
		}
		
		return new StringBuilder();
	}

	/**
	 * Emits one chart point per timed method that has at least one thread in this dump. The y
	 * value is the raw execution time, labelled with the method name alone.
	 */
	public StringBuilder toThreadProfilerJSON(MultiDumpAnalysisResult mResult, int threadDumpId) {
		if (mResult == null) {
			return new StringBuilder();
		}
		try {
			StringBuilder builder = new StringBuilder();
			List<MethodExecutionTime> methodsTime = mResult.getMethodsExecutionTime();			
			for(MethodExecutionTime methodTime : methodsTime) {			
				String methodName = methodTime.getMethod();
				List<SameThreadAcrossDumps> methodThreads = mResult.getMethodsExecutingThreads().get(methodName);
				
				// The break ensures a method with several matching threads still produces only one
				// point.
				for(SameThreadAcrossDumps threads : methodThreads) {
					if(threads.getDumpIds().contains(threadDumpId)) {
						builder.append("{y: " + methodTime.getExecutionTime() + ", label: " + "\""+ ThreadUtil.getMethodNameOnly(methodName) + "\", toolTipContent: \""+methodName+": "+ methodTime.getPrettyExecutionTime() +"\"},");
						break;
					}
				}								 	   		 
			}
		
			return builder;
		}catch(Exception e) {
			s_logger.error("Failed to compute toThreadProfilerJSON() "+ExceptionUtil.getDetails(e));
		}
		
		return new StringBuilder();		
	}

	/**
	 * One point per top method group, up to getDisplayCount. The label is the trimmed method name,
	 * and the full name goes into stack. Entries end in commas, and nothing is escaped.
	 */
	public StringBuilder toTopMethodsJson(List<SameTypeThreads> sameMethodThreads) {
		StringBuilder builder = new StringBuilder();
		if(sameMethodThreads == null) {
			return builder;
		}
				
		float displayCount = getDisplayCount(sameMethodThreads.size());
		for (int counter = 0; counter < displayCount; counter++) {			
			SameTypeThreads sameMethodThreadsObj = sameMethodThreads.get(counter);
			List<FThread> threads = sameMethodThreadsObj.getThreads();
			String methodName = sameMethodThreadsObj.getType();
			builder.append("{y: " + threads.size() + ", label: " + "\""+ ThreadUtil.trimmedMethodName(methodName) + "\", stack: \""+methodName+"\", id: \""+sameMethodThreadsObj.getId()+"\"},");		        		 
		}
		return builder;
	}

	
	/**
	 * Finds a repeating stack group by its numeric id. It returns null for a null list or an
	 * invalid id string, and also when no group matches.
	 */
	public RepeatingStackTraceThreads getRepeatingStackTraceThreads(List<RepeatingStackTraceThreads> sameStackTraceObjects, String sameStraceId) {
		if(sameStackTraceObjects == null || !StringUtil.isValid(sameStraceId)) {
			return null;
		}
		for (RepeatingStackTraceThreads sameStackTrace : sameStackTraceObjects) {
			// A non-numeric id makes Integer.valueOf throw NumberFormatException, and this method
			// does not catch it.
			if(sameStackTrace.getId().equals(Integer.valueOf(sameStraceId))) {
				return sameStackTrace;
			}			
		}
		return null;		
	}

	public SameTypeThreads getSameMethodThreads(List<SameTypeThreads> sameMethodThreadsObjects, String id) {
		if(sameMethodThreadsObjects == null || !StringUtil.isValid(id)) {
			return null;
		}
		for (SameTypeThreads sameMethodThreads : sameMethodThreadsObjects) {
			if(sameMethodThreads.getId().equals(Integer.valueOf(id))) {
				return sameMethodThreads;
			}			
		}
		return null;		
	}
	
	public String toBlockedFinalizerText(List<FThread> blockedFinalizerBranch) {
		StringBuilder builder = new StringBuilder("<h3>Finalizer Thread Blocked</h3>");
		builder.append(toBlockedFinalizerContent(blockedFinalizerBranch));
		builder.append("<br/>");
		builder.append("<hr/>");
		return builder.toString();
	}
	
	/**
	 * Fills the d3 tree script with the JSON url. Each chart1 is then renamed to the given chart
	 * name, so several trees on one page use separate variables. Finally $HEIGHT$ is set from the
	 * node count.
	 */
	public String buildTransitiveNodeString(String chart, String url, int totalNodeCount) {
		StringBuilder builder = new StringBuilder();
		
		builder.append("<script> \n \n"
				+ "var width = 960, \n    height = $HEIGHT$; \n \n"
				+ "var tree = d3.layout.tree() \n    .size([height, width - 160]); \n \n"
				+ "var diagonal = d3.svg.diagonal() \n    .projection(function(d) { return [d.y, d.x]; }); \n \n"
				+ "var chart1 = d3.select(\"body\").append(\"svg\") \n    .attr(\"width\", width) \n    .attr(\"height\", height) \n  .append(\"g\") \n    .attr(\"transform\", \"translate(40,0)\"); \n \n"
				+ "d3.json(\"");
		builder.append(url);
		builder.append("\", function(error, json) { \n"
				+ "  var nodes = tree.nodes(json), \n      links = tree.links(nodes); \n \n"
				+ "  var link = chart1.selectAll(\"path.link\") \n      .data(links) \n    .enter().append(\"path\") \n      .attr(\"class\", \"link\") \n      .attr(\"d\", diagonal); \n \n"
				+ "  var node = chart1.selectAll(\"g.node\") \n      .data(nodes) \n    .enter().append(\"g\") \n      .attr(\"class\", \"node\") \n      .attr(\"transform\", function(d) { return \"translate(\" + d.y + \",\" + d.x + \")\"; }) \n \n"
				+ "  node.append(\"circle\") \n      .attr(\"r\", 4.5); \n \n"
				+ "  node.append(\"text\") \n      .attr(\"dx\", function(d) { return d.children ? -8 : 8; }) \n      .attr(\"dy\", 3) \n      .attr(\"text-anchor\", function(d) { return d.children ? \"end\" : \"start\"; }) \n      .text(function(d) { return d.name; }); \n"
				+ "}); \n \n"
				+ "d3.select(self.frameElement).style(\"height\", height + \"px\"); \n \n</script>\n");
		String result = builder.toString().replace("chart1", chart);
		String height = determineHeightBasedOnNodeCount(totalNodeCount);
		result = result.replace("$HEIGHT$", height);
		return result;
	}
	
	/**
	 * Maps a node count to a chart height in pixels, using fixed bands. For example, 150 nodes
	 * falls under 250 and gets "1000", and 5000 nodes gets "5000".
	 */
	public static String determineHeightBasedOnNodeCount(int totalNodeCount) {
		if(totalNodeCount < 20) return "200";
		if(totalNodeCount < 100) return "500";
		if(totalNodeCount < 250) return "1000";
		if(totalNodeCount < 500) return "2000";
		
		if(totalNodeCount < 750) return "3000";		
		if(totalNodeCount < 2000) return "4000";				
		return "5000";
	}
	
	public Map<String, List<String>> buildTransitiveNodes(int threadDumpId, ProblemPrinter pc, HttpServletRequest request) {
		AnalysisResult result = getResult(threadDumpId);	
		return buildTransitiveNodes(result.getTransitiveLocks(), String.valueOf(threadDumpId), pc, request);
	}
	
	/**
	 * Builds one entry per transitive lock root, keyed by the graph page URL. Each value holds the
	 * title and the traffic-jam problem markup. The LinkedHashMap keeps the roots in input order,
	 * and an exception partway through keeps the entries already added.
	 */
	public Map<String, List<String>> buildTransitiveNodes(List<Node<FThread>> transitiveLocks, String dumpId, ProblemPrinter pc, HttpServletRequest request) {
		Map<String, List<String>> content= new LinkedHashMap<String, List<String>>();		
		try {
			if (transitiveLocks == null || transitiveLocks.size() == 0) {		
				return content;
			}			
			int counter=0;						
			for (Node<FThread> node : transitiveLocks) {				
				Lock lock = getContendingLock(node);
				// el0 is the number of blocked threads used in the title and description. el1 is
				// the thread count passed to the graph page.
				Pair<Integer, Integer> nodeCount = ThreadUtil.nodeCount(node);
				FThread blockedThread = ThreadUtil.firstBlockedThread(node);
				int blockedThreadCount = nodeCount.el0;
				int graphThreadCount = nodeCount.el1;
				
				String threadString = " threads";
				String threadStringText = " threads are";
				if (blockedThreadCount == 1) {
					threadString = " thread";
					threadStringText = " thread is";
				}
				// The title names the first blocked thread's blocking method when it has a valid
				// one, and otherwise the contended lock's details.
				StringBuilder titleText = transitiveBlockTitle(blockedThread, lock, threadString, blockedThreadCount);
				
				FThread blockingThread = node.getEntity();
				String hyperlink = "<a href=\"thread.jsp?tId="+CodecUtil.base64Encode(blockingThread.uniqueId())+"&pc&dumpId="+dumpId+"&graph=true"+ReportURL.ycParam(request)+"\" target=\"_blank\" title=\""+escapeHtml(blockingThread.getSmartName())+"\"> <u>stack trace</u></a>";
				ProblemCountDescription pcDescription = PCDescriptionFactory.buildTrafficJamDescription(blockingThread, blockedThreadCount, threadStringText, hyperlink, pc);
				StringBuilder brillianceButton=  new StringBuilder(pc.addProblemCount(pcDescription));
				
				List<String> texts = new ArrayList<String>(3);
				texts.add(titleText.toString());
				texts.add(brillianceButton.toString());

				// The thread id goes into the URL HTML-escaped, not base64-encoded as in the
				// thread links.
				String pageURL = "transitive-graph-body.jsp?nId="+node.getId()+"&dumpId="+dumpId+"&threadCount="+graphThreadCount+"&tId="+escapeHtml(blockingThread.uniqueId());		                  
				content.put(pageURL, texts);
			}		
		}catch(Exception e) {
			s_logger.error("Failed to build Transitive Nodes: "+ExceptionUtil.getDetails(e));
		}		
		return content;
	}
	
	private static StringBuilder transitiveBlockTitle(FThread blockedThread, Lock lock, String threadString, int blockedThreadCount) {
		String blockingMethod = null;
		if(blockingMethod == null) {
			blockingMethod = blockedThread.getUIBlockingMethodName();
		}				
		// A valid method name is inserted without escaping. The lock-details fallback is escaped.
		return new StringBuilder("<b>"+(StringUtil.isValid(blockingMethod)? blockingMethod : escapeHtml(lock.getLockDetails()))+ "</b> is blocking "+blockedThreadCount + threadString +".");
	}
	
	/**
	 * Returns the first lock held by the root thread that its first child thread is waiting on, or
	 * null if there is none. The root must have at least one child, because get(0) is called
	 * without a check.
	 */
	public static Lock getContendingLock(Node<FThread> rootNode) {
		FThread rootBlockerThread = rootNode.getEntity();
		List<Lock> heldLocks = rootBlockerThread.getHeldLocks();
		List<Lock> waitingLocks = rootNode.getChildNodes().get(0).getEntity().getWaitingLocks();
		
		for(Lock lock: heldLocks) {
			if(waitingLocks.contains(lock)) {
				return lock;
			}
		}		
		return null;
	}

	public String threadStatesColorset(int threadDumpId) {
		AnalysisResult result = getResult(threadDumpId);
		return threadStatesColorset(result.getThreadStates());
	}
	
	
	/**
	 * Returns one quoted colour for a single state. Null and undetermined states share the same
	 * colour, and an unmatched state returns an empty string.
	 */
	public static String threadStateColor(ThreadState threadState) {
		StringBuilder builder = new StringBuilder();
		if (threadState == null) {
			builder.append("\"#98AC00\"");
			return builder.toString();
		}
		// The state is converted to text and parsed back, so the enum value actually switched on
		// is whatever fromString gives for that name.
		switch (ThreadState.fromString(threadState.toString())) {						
			case BLOCKED:
				builder.append("\"#D9534F\"");
				break;
			case RUNNABLE:
				builder.append("\"#00A99D\"");
				break;
			case WAITING:
				builder.append("\"#E28E41\"");
				break;
			case TIMED_WAITING:
				builder.append("\"#337ab7\"");
				break;
			case NEW:
				builder.append("\"#28bacb\"");
				break;
			case TERMINATED:
				builder.append("\"#191970\"");
				break;
			case IN_NATIVE:
				builder.append("\"#ff9900\"");
				break;
			case UNABLE_DETERMINE:
				builder.append("\"#98AC00\"");
				break;
			default:
				break;				
		}
		return builder.toString();
	}

	/**
	 * Builds a CanvasJS colour set in the same order as the state list that threadStatesJSON turns
	 * into points, so each colour lines up with its slice. Values not listed in the switch add no
	 * colour entry.
	 */
	public static String threadStatesColorset(List<SameTypeThreads> threadStates) {
		StringBuilder builder = new StringBuilder();
		if (threadStates == null || threadStates.size() == 0) {
			return builder.toString();
		}
		builder.append("CanvasJS.addColorSet(\"colorset-portfolio\", [");
		for (Iterator<SameTypeThreads> iterator = threadStates.iterator(); iterator.hasNext();) {
			SameTypeThreads sameTypeThreads = iterator.next();
			String threadState = sameTypeThreads.getType();
			switch (ThreadState.fromString(threadState)) {
				case BLOCKED:
					builder.append("\"#D9534F\",");
					break;
				case RUNNABLE:
					builder.append("\"#1AA89C\",");
					break;
				case WAITING:
					builder.append("\"#E28E41\",");
					break;
				case TIMED_WAITING:
					builder.append("\"#337AB7\",");
					break;
				case NEW:
					builder.append("\"#28bacb\",");
					break;
				case TERMINATED:
					builder.append("\"#191970\",");
					break;
				case IN_NATIVE:
					builder.append("\"#ff9900\",");
					break;
				case UNABLE_DETERMINE:
					builder.append("\"#98AC00\",");
					break;
				default:
					break;
			}
		}
		builder.append("]); ");
		return builder.toString();
	}
	

	public String threadStatesJSON(int threadDumpId) {
		AnalysisResult result = getResult(threadDumpId);
		return threadStatesJSON(result.getThreadStates(), false);
	}
	
	/**
	 * Turns grouped threads into pie points with legend and label. Thread groups use raw counts;
	 * states and stack-size groups use rounded percentages of the total. Every entry ends in ", ",
	 * and failures give an empty string.
	 */
	public static String threadStatesJSON(List<SameTypeThreads> threadStates, boolean isThreadGroup) {
		try {
			StringBuilder builder = new StringBuilder();
			if (threadStates == null || threadStates.size() == 0) {
				return builder.toString();
			}
			
			// The total covers every group in the list. For example, 30 RUNNABLE out of 120
			// threads plots as 25.
			int total = getTotalThreadsCount(threadStates);
			String largestState = getLargestThreadType(threadStates);
			
			for (Iterator<SameTypeThreads> iterator = threadStates.iterator(); iterator.hasNext();) {
				SameTypeThreads sameTypeThreads = iterator.next();
				List<FThread> stateThreads = sameTypeThreads.getThreads();
				String threadState = sameTypeThreads.getType();
				boolean exploded =false;
				if(sameTypeThreads.getType().equals(largestState)){
					exploded = false;
				}
				// Thread groups are charted by count because their sizes are read directly, not as
				// shares.
				if(isThreadGroup) {
					builder.append(" { y: " + stateThreads.size() + ", legendText: \""+threadState+"\", label: \"" + threadState + "\"}, ");
				}else {
					builder.append(" { y: " + getPercentage(stateThreads.size(), total) + ", legendText: \""+threadState+"\", label: \"" + threadState + "\"}, ");
				}				
			}
			
			return builder.toString();
		}catch(Exception e) {
			s_logger.error("Failed to build threadStatesJSON: "+ExceptionUtil.getDetails(e));
		}
		return new String();
	}

	/**
	 * Rounded percentage of n out of total. For example, 7 of 40 gives 0.175, then 17.5, which
	 * rounds to 18. A total of 0 gives NaN when n is 0, which rounds to 0, and gives
	 * Integer.MAX_VALUE when n is positive.
	 */
	public static int getPercentage(int n, int total) {
	    float proportion = ((float) n) / ((float) total);
	    return Math.round(proportion * 100);
	}
	
    /**
     * Same rounding, done in double precision for long counts. Math.round returns a long here, so
     * the result is cast back to int.
     */
    public static int getPercentage(long n, long total) {
    	double proportion = ((double) n) / ((double) total);
    	return (int)Math.round((proportion*100));
    }
    
    /**
     * Same ratio, but the result is passed to DataFormatter.decimalFormat instead of being rounded
     * to a whole number.
     */
    public static float getPercentageFloat(int n, int total) {
	    float proportion = ((float) n) / ((float) total);
	    return DataFormatter.decimalFormat((proportion * 100));
	}
    
    public static float getPercentageFloat(long n, long total) {
    	float proportion = ((float) n) / ((float) total);
    	return DataFormatter.decimalFormat((proportion*100));
    }
	
	/**
	 * Sums the thread list sizes of all non-null groups. A null list gives 0.
	 */
	public static int getTotalThreadsCount(List<SameTypeThreads> threadStates) {
		if(threadStates == null) {
			return 0;
		}
		int total = 0;
		for (Iterator<SameTypeThreads> iterator = threadStates.iterator(); iterator.hasNext();) {
			SameTypeThreads sameTypeThreads = iterator.next();
			if(sameTypeThreads==null){
				continue;
			}
			total += sameTypeThreads.getThreads().size();
		}
		return total;
	}
	
	/**
	 * Takes the type of the first group in the list. It returns an empty string for a null or
	 * empty list.
	 */
	public static String getLargestThreadType(List<SameTypeThreads> threadStates) {
		if (threadStates == null || threadStates.size() == 0) {
			return "";
		}
		return threadStates.get(0).getType();
	}

	public static String newLine() {
		return NEW_LINE;
	}
	
	/**
	 * These helpers produce the wrappers used for traverser text and emphasised names: pre tags
	 * for the first pair, bold tags for the second.
	 */
	public String endStrong() {		
		return "</pre>";
	}
	
	public String startStrong() {		
		return "<pre>";
	}
	
	public String endEmphasis() {		
		return "</b>";
	}
	
	public String startEmphasis() {		
		return "<b>";
	}
	
	
	/**
	 * Inline warning icon, put before block listings.
	 */
	public static String warning() {
		return " <img src=\"assets/images/warning.png\" title=\"potential suspect. Examine stack trace.\" alt=\"May or may not be a problem. \" width=\"32\" height=\"32\" style=\"display:inline;margin:-5px 0px -5px 0px;\">";
	}
	/**
	 * Inline danger icon, put before the blocked finalizer text.
	 */
	public static String danger(){
		return "<img src=\"assets/images/fire-anim.gif\" title=\"Serious problem discovered. Examine stack trace.\" alt=\"danger\" width=\"32\" height=\"32\" style=\"display:inline;margin:-5px 0px -5px 0px;\">";
	}
	
	/**
	 * False on a dashboard instance. Otherwise it is true only when the subscribe button applies
	 * and the patterns builder's printer has counted at least one problem or warning. Errors are
	 * logged and give false.
	 */
	public static boolean getProblemDetected(PatternsHTMLBuilder htmlContent, HttpServletRequest request) {
		try {
			if(CloudUtil.isDashboardInstance()){ 
				return Boolean.FALSE; 
			} 
			if(AppOffering.showSubscribeButton(request) && (htmlContent.pc.getProblemCountMap().size()> 0 || htmlContent.pc.getWarningCountMap().size() > 0)){
				return Boolean.TRUE;
			}
		}catch(Exception e) {
			s_logger.error("Failed to get problem "+ExceptionUtil.getDetails(e));
		}
		return Boolean.FALSE;
	}

	/**
	 * Loads a stored report for the path. A fresh empty FTReport is returned when none is found,
	 * and null is returned if the lookup throws.
	 */
	public FTReport getReportData(HttpServletRequest request, String filePath) {
		FTReport ftReportDatas = null;
		FTReport ftReport = new FTReport();
		try {
			// Every "shared" in the path becomes "archived" before the lookup, so stored reports
			// are looked up under their archived location.
			filePath = filePath.replace("shared", "archived");
			ftReportDatas = new FTReportDAO().selectReportById(filePath);
			if(ftReportDatas != null) {
				return ftReportDatas;
			}
			return ftReport;
		} catch (Exception e) {
			s_logger.error("Failed to get the report data - "+filePath+", due to "+ExceptionUtil.getDetails(e));
		}
		return ftReportDatas;
	}

}
