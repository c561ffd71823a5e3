/*
 * Checks that the top parser factory detects the Linux, Windows and macOS layouts. Each layout is
 * parsed into a screen of CPU, memory and swap figures plus task rows. The Linux rows are then
 * passed through TopHAnalyzer, which builds a table keyed by pid.
 */
package com.renvalor.ycrash.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.renvalor.common.entity.OSType;
import com.renvalor.ycrash.analyzer.TopHAnalyzer;
import com.renvalor.ycrash.entity.top.TopData;
import com.renvalor.ycrash.entity.top.analysis.TaskTableRow;
import com.renvalor.ycrash.entity.top.analysis.TopAnalysisResult;

public class TopParserTest {

	@Test
	public void topScreensOfEachOSGiveSummaryAndTaskRows() throws Exception {
		// Reuses the fixture loader from DeviceParsersTest, which reads from the same "/device/"
		// folder.
		List<String> content = DeviceParsersTest.read("top.txt");
		List<TopData> topDatas = TopParserFactory.chooseParser(content).parse(content);

		// The fixture holds one top screen.
		assertEquals(1, topDatas.size());
		TopData screen = topDatas.get(0);
		assertEquals(OSType.LINUX, screen.getOsType());
		// CPU times are keyed by their short labels, such as "sy" and "us", with the percent
		// values as floats.
		assertEquals(12.4f, screen.getCpuTimes().get("sy"));
		assertEquals(78.2f, screen.getCpuTimes().get("us"));
		// Memory figures keep the numbers as printed, without converting units.
		assertEquals(912.3f, screen.getMemory().get("free"));
		assertEquals(15876.4f, screen.getMemory().get("total"));
		assertEquals(512f, screen.getSwap().get("used"));
		// the row cut short (5120) is skipped; a command with spaces stays whole
		assertEquals(List.of(4321L, 1377L, 2290L, 1L), screen.getTaskRows().stream().map(TaskTableRow::getPid).collect(Collectors.toList()));
		assertEquals("tmux: server", screen.getTaskRows().get(2).getCommand());

		// The analyzer's table is keyed by pid, so the java process is found by its pid 4321.
		TaskTableRow java = TopHAnalyzer.analyze(topDatas).getTable().get(4321L);
		assertEquals(287.5f, java.getCpu());
		assertEquals(13.6f, java.getMemory());
		assertEquals("java", java.getCommand());

		// Windows counters: memory in bytes, a name with spaces moves the later cells, id 0 is no process
		List<String> windows = List.of("IDProcess  Name                PercentProcessorTime  WorkingSet",
				"0          Idle                352                   8192",
				"0          _Total              400                   8589934592",
				"2212       Memory Compression  0                     402653184",
				"5124       java                148                   1073741824");
		TopData windowsScreen = TopParserFactory.chooseParser(windows).parse(windows).get(0);
		assertEquals(OSType.WINDOWS, windowsScreen.getOsType());
		// Only two of the four rows remain, because both rows with id 0 are dropped.
		assertEquals(2, windowsScreen.getTaskRows().size());
		assertEquals("Memory Compression", windowsScreen.getTaskRows().get(0).getCommand());
		// The Windows working set stays in bytes: 402653184.
		assertEquals(402653184f, windowsScreen.getTaskRows().get(0).getMemory());
		assertEquals(148f, windowsScreen.getTaskRows().get(1).getCpu());

		// Mac: the command comes before %CPU, sizes carry units and a change mark
		List<String> mac = List.of("Processes: 412 total, 2 running, 410 sleeping, 2030 threads",
				"CPU usage: 31.25% user, 9.37% sys, 59.37% idle", "",
				"PID    COMMAND          %CPU MEM", "1234   Google Chrome He 12.5 310M+", "987    java             250.3 1024M");
		TopData macScreen = TopParserFactory.chooseParser(mac).parse(mac).get(0);
		assertEquals(OSType.MAC, macScreen.getOsType());
		// "31.25% user" from the CPU usage line is stored under the same "us" key that Linux uses.
		assertEquals(31.25f, macScreen.getCpuTimes().get("us"));
		TaskTableRow chrome = macScreen.getTaskRows().get(0);
		assertEquals("Google Chrome He", chrome.getCommand());
		assertEquals(12.5f, chrome.getCpu());
		// "310M+" loses its change mark and is scaled by 1024²: 310 × 1024 × 1024 bytes.
		assertEquals(310f * 1024 * 1024, chrome.getMemory());
	}
}
