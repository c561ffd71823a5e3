/*
 * Checks that vmstat output with timestamps is read into per-sample records of named columns. It
 * also checks that VMStatAnalyzer gives the sample count and the per-column average, maximum and
 * minimum. Output without a vmstat header parses to null.
 */
package com.renvalor.ycrash.parser.vmstat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.renvalor.ycrash.analyzer.VMStatAnalyzer;
import com.renvalor.ycrash.entity.vmstat.VMStatData;
import com.renvalor.ycrash.entity.vmstat.analysis.VMStatAnalysisResult;
import com.renvalor.ycrash.parser.DeviceParsersTest;

public class VMStatParserTest {

	@Test
	public void vmstatSamplesAreReadAndSummarised() throws Exception {
		List<String> content = DeviceParsersTest.read("vmstat.txt");
		VMStatData data = VMStatParserFactory.chooseParser(content).parse(content);

		assertEquals(3, data.getRecords().size());
		// Each sample maps all 17 column names to their values.
		assertEquals(17, data.getRecords().get(0).size());
		assertEquals(16L, data.getRecords().get(1).get("so"));
		assertEquals(List.of("2024-03-05 10:15:01", "2024-03-05 10:15:02", "2024-03-05 10:15:03"), data.getTimestamps());

		VMStatAnalysisResult result = VMStatAnalyzer.analyze(data);
		assertEquals(3, result.getSampleCount());
		// Averages are doubles, while the maximums and minimums stay longs.
		assertEquals(60.0, result.getAverages().get("us"));
		assertEquals(5L, result.getMaximums().get("r"));
		assertEquals(600000L, result.getMinimums().get("free"));

		List<String> noHeader = List.of("vmstat: command not found");
		// The factory still returns a parser for content without a header, but that parser gives
		// null.
		assertNull(VMStatParserFactory.chooseParser(noHeader).parse(noHeader));
	}
}
