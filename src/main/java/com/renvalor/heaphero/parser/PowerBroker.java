package com.renvalor.heaphero.parser;

import com.renvalor.fastthread.entity.Pattern;
import com.renvalor.fastthread.entity.ProblemScope;
import com.renvalor.fastthread.util.ProblemPrinter;
import com.renvalor.framework.api.pojo.Problem;
import com.renvalor.framework.api.pojo.ProblemLevel;
import com.renvalor.framework.entity.Severity;
import com.renvalor.heaphero.analyzer.HDAnalysisOrchestrator;
import com.renvalor.heaphero.api.pojo.HeapHeroJSONResponse;
import com.renvalor.heaphero.entity.ClassHistogramEntry;
import com.renvalor.heaphero.entity.HDAnalysisResult;
import com.renvalor.heaphero.entity.HDMetaData;
import com.renvalor.heaphero.entity.web.WebResponse;
import com.renvalor.heaphero.superpower.dump.read.DumpCorruptedException;
import com.renvalor.util.Storage;
import com.renvalor.ycrash.entity.m3.M3ActionReasons;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Runs the heap dump analysis for the web upload and the API: the dump is read and analysed once,
 * and its figures and leak suspects fill the page's response, the API answer and both reports.
 */
public class PowerBroker {

	/** Setting: true when the reports of both heap analyses are served, so links name the one meant. */
	public static final String DUAL_PROCESS = "heap.dualProcess";

	/**
	 * apiResponse may be null. The index storage is the session's "storage", as for the first
	 * heap report.
	 */
	public static void webInvoke(String localFilePath, HDMetaData metaData, ProblemPrinter matReport, ProblemPrinter superPowerReport,
			HttpServletRequest request, WebResponse webResponse, HeapHeroJSONResponse apiResponse) throws DumpCorruptedException, IOException {
		Storage storage = (Storage) request.getSession().getAttribute("storage");
		HDAnalysisResult result = new HDAnalysisOrchestrator().orchestrate(HDParserOrchestrator.parse(request, localFilePath, metaData.displayName(), storage));

		List<Problem> problems = new ArrayList<>();
		for (ClassHistogramEntry suspect : result.getLeakSuspects()) {
			String description = suspect.getInstanceCount() + " instances of " + suspect.getClassName() + " take " + suspect.getTotalSize()
					+ " bytes, " + Math.round(suspect.getPercentage()) + "% of the heap. They may be leaking memory.";
			problems.add(new Problem(ProblemLevel.WARNING, description, M3ActionReasons.MEMORY_LEAK.getReason()));
			matReport.addProblemCount(matReport.buildProblemCountDescription(Severity.WARNING, Pattern.HEAP, description), ProblemScope.APP);
			superPowerReport.addProblemCount(superPowerReport.buildProblemCountDescription(Severity.WARNING, Pattern.HEAP, description), ProblemScope.APP);
		}

		webResponse.setFileName(metaData.displayName());
		webResponse.setTotalObjectCount(result.getTotalObjectCount());
		webResponse.setTotalClassCount(result.getTotalClassCount());
		webResponse.setTotalSize(result.getTotalSize());
		webResponse.setLargestClasses(result.getLargestClasses());
		webResponse.setProblemSummary(matReport.buildAppProblemSummary().append(matReport.buildAppWarningSummary()).toString());
		if (apiResponse != null) {
			apiResponse.setTotalObjectCount(result.getTotalObjectCount());
			apiResponse.setTotalClassCount(result.getTotalClassCount());
			apiResponse.setTotalSize(result.getTotalSize());
			apiResponse.setLargestClasses(result.getLargestClasses());
			apiResponse.setProblems(problems);
		}
	}

	/**
	 * False when the analysis counted no object, which the callers take as a failed analysis.
	 */
	public static boolean isTotalCountPresent(WebResponse webResponse) {
		return webResponse.getTotalObjectCount() > 0;
	}

	public static boolean isDualProcessConfigured() {
		return Boolean.parseBoolean(System.getProperty(DUAL_PROCESS, "false"));
	}
}
