package com.renvalor.fastthread.parser;

import com.renvalor.fastthread.entity.ThreadDumps;
import com.renvalor.ycrash.entity.top.TopData;
import com.renvalor.ycrash.entity.top.analysis.TaskTableRow;

import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads an uploaded file: its thread dumps, and the per-thread top output (top -H) captured beside
 * them, where a screen starts with "top - " and its rows follow the "PID ... %CPU %MEM" heading.
 */
public class ThreadDumpParserOrchestrator {
	private static final Logger s_logger = LogManager.getLogger(ThreadDumpParserOrchestrator.class);

	public static final String TOP_START = "top - ";

	public ThreadDumps parse(List<String> lines, String fileName) {
		ThreadDumps threadDumps = new ThreadDumps();
		threadDumps.getThreadDumps().addAll(new NewThreadDumpParser().parse(lines));
		readTopDatas(lines, threadDumps.getTopDatas());
		s_logger.info("Parsed " + fileName + ": " + threadDumps.getThreadDumps().size() + " dump(s), "
				+ threadDumps.getTopDatas().size() + " top screen(s)");
		return threadDumps;
	}

	private static void readTopDatas(List<String> lines, List<TopData> topDatas) {
		TopData topData = null;
		List<String> columns = null;
		for (String line : lines) {
			String trimmed = line.trim();
			if (line.startsWith(TOP_START)) {
				topData = new TopData();
				topDatas.add(topData);
				columns = null;
			} else if (topData != null && columns == null && trimmed.startsWith("PID") && trimmed.contains("%CPU")) {
				columns = Arrays.asList(trimmed.split("\\s+"));
			} else if (columns != null) {
				String[] values = trimmed.split("\\s+");
				int pidIndex = columns.indexOf("PID");
				int cpuIndex = columns.indexOf("%CPU");
				int memIndex = columns.indexOf("%MEM");
				if (values.length < columns.size() || !values[pidIndex].matches("\\d+")) {
					// the screen's rows end here
					topData = null;
					columns = null;
					continue;
				}
				topData.getTaskRows().add(new TaskTableRow(Long.parseLong(values[pidIndex]),
						Float.parseFloat(values[cpuIndex].replace(',', '.')), Float.parseFloat(values[memIndex].replace(',', '.'))));
			}
		}
	}
}
