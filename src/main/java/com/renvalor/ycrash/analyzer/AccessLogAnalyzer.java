/*
 * Summarises a parsed access log in one pass: counts per status code in ascending code order,
 * counts per URL path from most to fewest requests, the byte total, and the time span.
 */
package com.renvalor.ycrash.analyzer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.renvalor.ycrash.entity.accesslog.AccessLog;
import com.renvalor.ycrash.entity.accesslog.AccessLogRecord;
import com.renvalor.ycrash.entity.accesslog.analysis.AccessLogAnalysisResult;

/**
 * Counts the requests of an access log by status code and by URL path (the query left out), and
 * sums the bytes served.
 */
public class AccessLogAnalyzer {

	public static AccessLogAnalysisResult analyze(AccessLog accessLog) {
		AccessLogAnalysisResult result = new AccessLogAnalysisResult();
		List<AccessLogRecord> records = accessLog.getRecords();
		Map<Integer, Integer> statusCounts = new TreeMap<>();
		Map<String, Integer> urlCounts = new HashMap<>();
		long totalBytes = 0;
		for (AccessLogRecord record : records) {
			statusCounts.merge(record.getStatus(), 1, Integer::sum);
			// Splitting on the first '?' keeps only the path, so "/a?x=1" and "/a?x=2" both count
			// under "/a".
			urlCounts.merge(record.getUrl().split("\\?", 2)[0], 1, Integer::sum);
			totalBytes += record.getBytes();
		}
		Map<String, Integer> sortedUrls = new LinkedHashMap<>();
		// Paths with equal counts keep no set order, since they come from a HashMap.
		urlCounts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
				.forEach(entry -> sortedUrls.put(entry.getKey(), entry.getValue()));
		result.setTotalRequests(records.size());
		result.setTotalBytes(totalBytes);
		result.setStatusCounts(statusCounts);
		result.setUrlCounts(sortedUrls);
		// Start and end are the first and last records by position, not the earliest and latest
		// timestamps; an empty log leaves both unset.
		if (!records.isEmpty()) {
			result.setStartTime(records.get(0).getTimestamp());
			result.setEndTime(records.get(records.size() - 1).getTimestamp());
		}
		return result;
	}
}
