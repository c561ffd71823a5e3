package com.renvalor.ycrash.analyzer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import com.renvalor.ycrash.entity.netstat.NetstatData;
import com.renvalor.ycrash.entity.netstat.NetstatRecord;
import com.renvalor.ycrash.entity.netstat.analysis.NetstatAnalysisResult;

/**
 * Counts the sockets of a netstat capture by state, and the established connections by foreign
 * host, most first.
 */
public class NetstatAnalyzer {

	public static final String ESTABLISHED = "ESTABLISHED";

	public static NetstatAnalysisResult analyze(NetstatData netstatData) {
		NetstatAnalysisResult result = new NetstatAnalysisResult();
		Map<String, Integer> stateCounts = new TreeMap<>();
		Map<String, Integer> hostCounts = new HashMap<>();
		for (NetstatRecord record : netstatData.getRecords()) {
			if (!record.getState().isEmpty()) {
				stateCounts.merge(record.getState(), 1, Integer::sum);
			}
			if (ESTABLISHED.equals(record.getState())) {
				hostCounts.merge(host(record.getForeignAddress()), 1, Integer::sum);
			}
		}
		Map<String, Integer> sortedHosts = new LinkedHashMap<>();
		hostCounts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
				.forEach(entry -> sortedHosts.put(entry.getKey(), entry.getValue()));
		result.setTotalConnections(netstatData.getRecords().size());
		result.setStateCounts(stateCounts);
		result.setForeignHostCounts(sortedHosts);
		return result;
	}

	/**
	 * The address without its port: Linux and Windows put the port after the last colon, Mac
	 * after the last dot.
	 */
	private static String host(String address) {
		int index = address.contains(":") ? address.lastIndexOf(':') : address.lastIndexOf('.');
		return index < 0 ? address : address.substring(0, index);
	}
}
