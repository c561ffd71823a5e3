package com.renvalor.ycrash.analyzer;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;

import com.renvalor.common.entity.OSType;
import com.renvalor.entity.threshold.Threshold;
import com.renvalor.fastthread.util.ProblemPrinter;
import com.renvalor.ycrash.entity.ps.PSTable;
import com.renvalor.ycrash.entity.top.TopData;
import com.renvalor.ycrash.entity.top.analysis.TaskTableRow;
import com.renvalor.ycrash.entity.top.analysis.TopAnalysisResult;
import com.renvalor.ycrash.report.ReportURL;
import com.renvalor.ycrash.util.RCAReportItemFactoryYC;

/**
 * Reads top screens: each process's CPU and memory averaged over the screens (TopHAnalyzer), and
 * the OS they came from. Adds an RCA item for each process above the app's CPU threshold, or on
 * Linux (where memory is a percentage) above its memory threshold, named by its ps command line
 * when ps listed it; for a CPU time share (sy, wa, st, si, hi, ni) averaged at or above
 * HIGH_CPU_TIME percent, sys time filed as greater than user time when it is; for free memory
 * under 10% (5%: danger) of the total; and for used swap over 10% of the total memory.
 */
public class TopAnalyzer {

	public static final float HIGH_CPU_TIME = 10;

	public static TopAnalysisResult analyze(List<TopData> topDatas, PSTable psTable, ProblemPrinter rcaReport, HttpServletRequest request) {
		TopAnalysisResult result = TopHAnalyzer.analyze(topDatas);
		result.setTopDataType(topDatas.isEmpty() ? null : topDatas.get(0).getOsType());
		String url = ReportURL.top.get(request);
		String appName = request.getParameter("app");
		float cpuThreshold = Threshold.CPU_PERCENTAGE.value(appName, request);
		float memoryThreshold = Threshold.MEMORY_PERCENTAGE.value(appName, request);
		int counter = 0;
		for (TaskTableRow row : result.getTable().values()) {
			String command = psTable != null && psTable.getCommand(row.getPid()) != null ? psTable.getCommand(row.getPid()) : row.getCommand();
			if (row.getCpu() > cpuThreshold) {
				counter++;
				RCAReportItemFactoryYC.buildTopCPUUsageItem(rcaReport, row.getPid(), url, command, counter, appName, counter, request);
			}
			if (result.getTopDataType() == OSType.LINUX && row.getMemory() > memoryThreshold) {
				counter++;
				RCAReportItemFactoryYC.buildTopMemoryUsageItem(rcaReport, row.getPid(), url, command, counter, appName, counter, request);
			}
		}

		float sy = average(topDatas, TopData::getCpuTimes, "sy");
		if (sy >= HIGH_CPU_TIME) {
			if (sy > average(topDatas, TopData::getCpuTimes, "us")) {
				RCAReportItemFactoryYC.buildSysAndUserTimeItem(rcaReport, url, ++counter);
			} else {
				RCAReportItemFactoryYC.buildSysTimeItem(rcaReport, url, ++counter);
			}
		}
		if (average(topDatas, TopData::getCpuTimes, "wa") >= HIGH_CPU_TIME) {
			RCAReportItemFactoryYC.buildWaTimeItem(rcaReport, url, ++counter);
		}
		if (average(topDatas, TopData::getCpuTimes, "st") >= HIGH_CPU_TIME) {
			RCAReportItemFactoryYC.buildSTTimeItem(rcaReport, url, ++counter);
		}
		if (average(topDatas, TopData::getCpuTimes, "si") >= HIGH_CPU_TIME) {
			RCAReportItemFactoryYC.buildSITimeItem(rcaReport, url, ++counter);
		}
		if (average(topDatas, TopData::getCpuTimes, "hi") >= HIGH_CPU_TIME) {
			RCAReportItemFactoryYC.buildHiItem(rcaReport, url, ++counter);
		}
		if (average(topDatas, TopData::getCpuTimes, "ni") >= HIGH_CPU_TIME) {
			RCAReportItemFactoryYC.buildNiItem(rcaReport, url, ++counter);
		}

		float total = average(topDatas, TopData::getMemory, "total");
		if (total > 0) {
			float freePercentage = average(topDatas, TopData::getMemory, "free") * 100 / total;
			if (freePercentage < 5) {
				RCAReportItemFactoryYC.buildMemDangerItem(rcaReport, url, ++counter);
			} else if (freePercentage < 10) {
				RCAReportItemFactoryYC.buildMemWarnItem(rcaReport, url, ++counter);
			}
			if (average(topDatas, TopData::getSwap, "used") * 100 / total > 10) {
				RCAReportItemFactoryYC.buildSwapWarnItem(rcaReport, url, ++counter);
			}
		}
		return result;
	}

	/**
	 * The figure averaged over the screens that show it; 0 when none does.
	 */
	private static float average(List<TopData> topDatas, Function<TopData, Map<String, Float>> figures, String name) {
		float sum = 0;
		int count = 0;
		for (TopData topData : topDatas) {
			Float value = figures.apply(topData).get(name);
			if (value != null) {
				sum += value;
				count++;
			}
		}
		return count == 0 ? 0 : sum / count;
	}
}
