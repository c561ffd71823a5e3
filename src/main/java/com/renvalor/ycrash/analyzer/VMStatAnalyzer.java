/*
 * Folds every vmstat sample into per-column sums, minimums and maximums, then turns each sum into
 * an average by dividing by the sample count.
 */
package com.renvalor.ycrash.analyzer;

import java.util.Map;

import com.renvalor.ycrash.entity.vmstat.VMStatData;
import com.renvalor.ycrash.entity.vmstat.analysis.VMStatAnalysisResult;

/**
 * Averages, lowest and highest value of each vmstat column over the samples.
 */
public class VMStatAnalyzer {

	public static VMStatAnalysisResult analyze(VMStatData data) {
		VMStatAnalysisResult result = new VMStatAnalysisResult();
		for (Map<String, Long> record : data.getRecords()) {
			for (Map.Entry<String, Long> entry : record.entrySet()) {
				// Sums are kept as doubles so that the later division keeps fractions.
				result.getAverages().merge(entry.getKey(), (double) entry.getValue(), Double::sum);
				result.getMinimums().merge(entry.getKey(), entry.getValue(), Math::min);
				result.getMaximums().merge(entry.getKey(), entry.getValue(), Math::max);
			}
		}
		int count = data.getRecords().size();
		// Every column is divided by the total sample count, e.g. 4+5+9 over 3 samples gives 6.0;
		// with no samples the map is empty, so nothing is divided by zero.
		result.getAverages().replaceAll((column, sum) -> sum / count);
		result.setSampleCount(count);
		return result;
	}
}
