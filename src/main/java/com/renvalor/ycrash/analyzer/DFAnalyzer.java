package com.renvalor.ycrash.analyzer;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.renvalor.fastthread.util.ProblemPrinter;
import com.renvalor.ycrash.entity.df.DFData;
import com.renvalor.ycrash.report.ReportURL;
import com.renvalor.ycrash.util.RCAReportItemFactoryYC;

/**
 * Adds a disk usage item to the RCA report for each file system at or above the usage threshold
 * (the item is a danger from 90%, a warning below).
 */
public class DFAnalyzer {

	public static final float DISK_USAGE_THRESHOLD = 80;

	public static List<DFData> analyze(List<DFData> dfDatas, ProblemPrinter rcaReport, HttpServletRequest request) {
		String url = ReportURL.df.get(request);
		for (DFData dfData : dfDatas) {
			if (dfData.getUsage() >= DISK_USAGE_THRESHOLD) {
				RCAReportItemFactoryYC.buildDiskUsageItem(rcaReport, request.getParameter("app"), url, dfData.getUsage(), dfData.getMountedOn(), request);
			}
		}
		return dfDatas;
	}
}
