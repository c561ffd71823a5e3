package com.renvalor.diamondgc.reporter;

import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.diamondgc.entity.GCLog;

/**
 * Suggests string deduplication to collectors that offer it (G1, Shenandoah, ZGC) when the log's
 * command line shows it is off. Without a command line nothing is suggested.
 */
public class StringDedupHTMLBuilder {

	public static final String STRING_DEDUP_FLAG = "-XX:+UseStringDeduplication";

	private String content = "";

	public void process(GCAnalysisResult gcResult) {
		if (gcResult == null || gcResult.getGcLog() == null) {
			return;
		}
		GCLog gcLog = gcResult.getGcLog();
		if (gcLog.getCommandLineFlags() == null || gcLog.getCommandLineFlags().getRawString() == null) {
			return;
		}
		if ((gcLog.isG1GCLog() || gcLog.isShenandoahGCLog() || gcLog.isZGCLog()) && !gcLog.getCommandLineFlags().getRawString().contains(STRING_DEDUP_FLAG)) {
			content = STRING_DEDUP_FLAG + " may be passed for better performance: GC then keeps one copy of equal strings.";
		}
	}

	public String getContent() {
		return content;
	}
}
