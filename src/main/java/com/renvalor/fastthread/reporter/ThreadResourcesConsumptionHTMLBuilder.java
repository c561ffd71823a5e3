/*
 * Renders the per-thread CPU and memory table of a dump, plus chart points for each. Both read
 * result.getCpuConsumingThreads() in list order. The charts take at most the first GRAPH_THREADS
 * entries, so the list's order decides which threads are charted. Each thread at or above
 * HIGH_CPU_PERCENTAGE is filed with the ProblemPrinter while its row is rendered.
 */
package com.renvalor.fastthread.reporter;

import com.renvalor.fastthread.entity.AnalysisResult;
import com.renvalor.fastthread.entity.FThread;
import com.renvalor.fastthread.util.ProblemPrinter;
import com.renvalor.util.CodecUtil;
import com.renvalor.ycrash.report.ReportURL;

import java.util.List;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;

/**
 * CPU and memory of the threads as the top output captured with the dump gave them. Threads of
 * 40% CPU or more are reported as a problem.
 */
public class ThreadResourcesConsumptionHTMLBuilder {

	public static final float HIGH_CPU_PERCENTAGE = 40;
	public static final int GRAPH_THREADS = 10;

	public static StringBuilder toTableContent(AnalysisResult result, int threadDumpId, ProblemPrinter pc, HttpServletRequest request) {
		List<FThread> threads = result.getCpuConsumingThreads();
		if (threads == null || threads.isEmpty()) {
			// With no top data, this returns the placeholder that carries a tip rather than the
			// plain one.
			return new StringBuilder(FastThreadHTMLReporter.NOT_REPORTED_WITH_TIP);
		}
		StringBuilder builder = new StringBuilder("<table class='table' id='resource-consumption'><tr><th>Thread</th><th>CPU</th><th>Memory</th><th>Stack trace</th></tr>");
		for (FThread thread : threads) {
			// The thread's uniqueId is base64-encoded through CodecUtil. The "&pc&" part belongs
			// to the problem link; the stack-trace link below reuses the anchor with "&pc&" turned
			// into "&".
			String anchor = "<a href=\"thread.jsp?tId=" + CodecUtil.base64Encode(thread.uniqueId()) + "&pc&dumpId=" + threadDumpId + "&type=cpu"
					+ ReportURL.ycParam(request) + "\" target=\"_blank\"><u>";
			String problem = "";
			// The test is >=, so a thread at exactly 40.0% CPU is reported.
			if (thread.getAvgCPU() >= HIGH_CPU_PERCENTAGE) {
				problem = "<br/>" + pc.addProblemCount(PCDescriptionFactory.buildTopDataCPUDesc(thread, anchor, pc));
			}
			builder.append("<tr><td class='wrap'>").append(Beautician.prettyId(thread)).append(problem).append("</td><td>").append(thread.getAvgCPU())
					.append("%</td><td>").append(thread.getAvgMem() != null ? thread.getAvgMem() + "%" : "").append("</td><td class='wrap'>")
					.append(Beautician.shortVersion(thread.getStackTrace())).append(anchor.replace("&pc&", "&")).append("stack trace</u></a></td></tr>");
		}
		return builder.append("</table>");
	}

	/**
	 * Chart points of the threads using most CPU.
	 */
	public static String cpuGraphJson(AnalysisResult result) {
		return graphJson(result, FThread::getAvgCPU);
	}

	public static String memGraphJson(AnalysisResult result) {
		return graphJson(result, FThread::getAvgMem);
	}

	private static String graphJson(AnalysisResult result, Function<FThread, Float> value) {
		StringBuilder builder = new StringBuilder();
		List<FThread> threads = result.getCpuConsumingThreads();
		// The loop stops at the end of the list or after GRAPH_THREADS positions. For example,
		// with 15 threads only indices 0 to 9 are looked at.
		for (int index = 0; threads != null && index < threads.size() && index < GRAPH_THREADS; index++) {
			Float y = value.apply(threads.get(index));
			// A thread whose value is null is skipped but still uses up one of the ten positions,
			// so the chart can show fewer than ten points.
			if (y != null) {
				builder.append("{ y: ").append(y).append(", label: \"").append(Beautician.jsString(threads.get(index).getSmartName())).append("\" }, ");
			}
		}
		return builder.toString();
	}
}
