package com.renvalor.fastthread.reporter;

import com.renvalor.fastthread.entity.AnalysisResult;
import com.renvalor.fastthread.entity.MultiDumpAnalysisResult;
import com.renvalor.fastthread.util.ThreadUtil;

/**
 * The page an upload of several dumps opens on.
 */
public class OpeningPageComputer {

	public static final String COMPARATIVE_REPORT_PAGE = "/ft-comparative-report.jsp?";
	public static final String THREAD_REPORT_PAGE = "/ft-thread-report.jsp?";

	/**
	 * The comparison; the report of the one dump that has threads when only one has. The path
	 * ends where a further parameter ("ts=...") can follow.
	 */
	public static String find(MultiDumpAnalysisResult multiResult) {
		AnalysisResult onlyResult = null;
		int withThreads = 0;
		for (AnalysisResult result : multiResult.getAnalysisResults()) {
			if (ThreadUtil.isResultCorrect(result)) {
				onlyResult = result;
				withThreads++;
			}
		}
		if (withThreads == 1) {
			return THREAD_REPORT_PAGE + "dumpId=" + onlyResult.getThreadDumpId() + "&";
		}
		return COMPARATIVE_REPORT_PAGE;
	}
}
