/*
 * Renders a dump's heap summary as a table of allocated and used sizes for heap and metaspace, or
 * the not-reported text when the dump had no summary.
 */
package com.renvalor.fastthread.reporter;

import com.renvalor.diamondgc.entity.JVMHeapStats;
import com.renvalor.diamondgc.reporter.BytesFormatter;

/**
 * The heap summary a dump ends with.
 */
public class HeapStatsHTMLBuilder {

	public static String toHeapStatsContent(JVMHeapStats heapStats) {
		if (heapStats == null) {
			return FastThreadHTMLReporter.NOT_REPORTED_IN_TD.toString();
		}
		// Allocated shows the size and Used shows the peak, as the dump parser fills them: heap
		// totals and committed metaspace go into the sizes, used values into the peaks.
		return new StringBuilder("<table class='table'><tr><th></th><th>Allocated</th><th>Used</th></tr>")
				.append("<tr><td>Heap</td><td>").append(BytesFormatter.toString(heapStats.getOverallSize())).append("</td><td>")
				.append(BytesFormatter.toString(heapStats.getPeakOverallSize())).append("</td></tr>")
				.append("<tr><td>Metaspace</td><td>").append(BytesFormatter.toString(heapStats.getMetaSpaceSize())).append("</td><td>")
				.append(BytesFormatter.toString(heapStats.getPeakMetaSpaceSize())).append("</td></tr></table>").toString();
	}
}
