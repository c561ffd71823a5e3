package com.renvalor.ycrash.analyzer;

import com.renvalor.ycrash.entity.top.TopData;
import com.renvalor.ycrash.entity.top.analysis.TaskTableRow;
import com.renvalor.ycrash.entity.top.analysis.TopAnalysisResult;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads top output, per process or per thread (top -H, captured beside thread dumps): each task's
 * CPU and memory averaged over the screens it appears in, with its last command.
 */
public class TopHAnalyzer {

	public static TopAnalysisResult analyze(List<TopData> topDatas) {
		TopAnalysisResult result = new TopAnalysisResult();
		Map<Long, float[]> sums = new LinkedHashMap<>();
		Map<Long, String> commands = new LinkedHashMap<>();
		for (TopData topData : topDatas) {
			for (TaskTableRow row : topData.getTaskRows()) {
				float[] sum = sums.computeIfAbsent(row.getPid(), pid -> new float[3]);
				sum[0] += row.getCpu();
				sum[1] += row.getMemory();
				sum[2]++;
				commands.put(row.getPid(), row.getCommand());
			}
		}
		for (Map.Entry<Long, float[]> entry : sums.entrySet()) {
			float[] sum = entry.getValue();
			TaskTableRow row = new TaskTableRow(entry.getKey(), sum[0] / sum[2], sum[1] / sum[2]);
			row.setCommand(commands.get(entry.getKey()));
			result.getTable().put(entry.getKey(), row);
		}
		return result;
	}
}
