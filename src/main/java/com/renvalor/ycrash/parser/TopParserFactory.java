package com.renvalor.ycrash.parser;

import java.util.List;

import com.renvalor.common.entity.OSType;

/**
 * Picks the top reader by the first screen start found: Linux "top -b" screens begin with
 * "top - " (memory as %MEM), Mac "top -l" screens with "Processes:" (memory as MEM, a size), and
 * Windows process counters (wmic path Win32_PerfFormattedData_PerfProc_Process get
 * IDProcess,Name,PercentProcessorTime,WorkingSet) with their "IDProcess" heading (memory as the
 * working set in bytes). Content with none of them is read as Linux output.
 */
public class TopParserFactory {

	public static final TopParser LINUX = new TopParser(OSType.LINUX, "top - ", "PID", "%CPU", "%MEM", "COMMAND");
	public static final TopParser MAC = new TopParser(OSType.MAC, "Processes:", "PID", "%CPU", "MEM", "COMMAND");
	public static final TopParser WINDOWS = new TopParser(OSType.WINDOWS, "IDProcess", "IDProcess", "PercentProcessorTime", "WorkingSet", "Name");

	public static TopParser chooseParser(List<String> content) {
		for (String line : content) {
			for (TopParser parser : List.of(LINUX, MAC, WINDOWS)) {
				if (parser.startsScreen(line)) {
					return parser;
				}
			}
		}
		return LINUX;
	}
}
