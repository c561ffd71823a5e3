/*
 * Runs the real ZGC log through the parser and analysis orchestrators, then HTMLBuilders.build,
 * and reads the problem flags and per-problem builders it leaves in its fields. It covers a user
 * pause limit that turns two cycles into long pauses, a cause renamed to Metadata GC Threshold,
 * and the KPI and heap tables built from a result with no log and a heap with no metaspace size.
 */
package com.renvalor.diamondgc.reporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.diamondgc.analyzer.DiamondGCAnalysisOrchestrator;
import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.diamondgc.entity.GCProblemType;
import com.renvalor.diamondgc.entity.JVMHeapStats;
import com.renvalor.diamondgc.parser.DiamondGCParserOrchestrator;
import com.renvalor.entity.GCThreshold;
import com.renvalor.lang.util.ContentProvider;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class HTMLBuildersTest {

	@Test
	void pausesOverTheUsersLimitAreALongPauseProblem() throws Exception {
		List<String> lines = Files.readAllLines(Paths.get("src/test/resources/gc/zgc-jdk17.log"), StandardCharsets.UTF_8);
		// The cycles pause 0.045, 0.06, 0.06, 0.105 and 0.175 ms in all: the last two pass 0.1 ms.
		GCThreshold threshold = new GCThreshold();
		// The limit is 0.1 ms. The same threshold goes to both orchestrate and build, so the
		// pauses are judged against it.
		threshold.setPauseTime(0.1f);
		MockHttpServletRequest request = new MockHttpServletRequest();
		GCAnalysisResult result = new DiamondGCAnalysisOrchestrator().orchestrate(new DiamondGCParserOrchestrator().parse(lines, null, null),
				"zgc-jdk17.log", threshold, null, request);

		HTMLBuilders builders = new HTMLBuilders();
		builders.build(result, threshold, request);

		assertTrue(builders.isLongPause);
		assertTrue(builders.gcDurationHTMLBuilder.getTextLongPauseContent().contains("2 GC event(s) paused the application"));
		assertTrue(builders.isMemoryLeak);
		assertTrue(builders.isAllocationStall);
		assertFalse(builders.isThroughputSuffering);
		assertFalse(builders.isSafePointFailure);
		// The problem list keeps this order: leak, then long pause, then allocation stall.
		assertEquals(Arrays.asList(GCProblemType.MEMORY_LEAK, GCProblemType.LONG_PAUSE, GCProblemType.ALLOCATION_STALL), builders.gcProblems);
		assertFalse(builders.isHappyFace);
		// The free edition offers the paid ones when problems are found.
		assertTrue(builders.premirumFeatureHTMLBuilder.getContent().contains("3 problem(s)"));
	}

	@Test
	void metadataGCThresholdCollectionsAreAProblem() throws Exception {
		// The log's first two cycles, the first started by the metaspace threshold.
		List<String> lines = Files.readAllLines(Paths.get("src/test/resources/gc/zgc-jdk17.log"), StandardCharsets.UTF_8).subList(0, 26)
				.stream().map(line -> line.replace("(Warmup)", "(Metadata GC Threshold)")).collect(Collectors.toList());
		// The first 26 lines cover the first two cycles. Renaming "(Warmup)" makes the cause of
		// the first cycle "Metadata GC Threshold", which the assertion below counts as one event.
		MockHttpServletRequest request = new MockHttpServletRequest();
		GCAnalysisResult result = new DiamondGCAnalysisOrchestrator().orchestrate(new DiamondGCParserOrchestrator().parse(lines, null, null),
				"zgc-jdk17.log", null, null, request);

		HTMLBuilders builders = new HTMLBuilders();
		builders.build(result, null, request);

		assertTrue(builders.isMetadataGCThresholdHit);
		assertTrue(builders.metadataThresholdHTMLBuilder.toContent().startsWith("Our analysis tells that 1 GC event(s) were triggered by 'Metadata GC Threshold'"));
		// On only two cycles, the threshold hit is the sole problem; no leak or stall is reported.
		assertEquals(Arrays.asList(GCProblemType.METADATA_GC_THRESHOLD), builders.gcProblems);
		assertFalse(builders.isHappyFace);
	}

	@Test
	void kpiAndHeapTablesWithoutLogOrMetaspaceSize() throws Exception {
		List<String> lines = Files.readAllLines(Paths.get("src/test/resources/gc/zgc-jdk17.log"), StandardCharsets.UTF_8);
		MockHttpServletRequest request = new MockHttpServletRequest();
		GCAnalysisResult result = new DiamondGCAnalysisOrchestrator().orchestrate(new DiamondGCParserOrchestrator().parse(lines, null, null),
				"zgc-jdk17.log", null, null, request);
		HTMLBuilders builders = new HTMLBuilders();
		builders.build(result, null, request);
		// The log is dropped after build, so kpiContent has to work from the result and heap stats
		// alone.
		result.setGcLog(null);
		String kpi = KPIHTMLBuilder.kpiContent(result, result.getJVMHeapStats(), builders.throughputHTMLBuilder, new ContentProvider());
		assertTrue(kpi.contains("Throughput") && kpi.contains("Max Pause GC Time"), kpi);

		JVMHeapStats heapStats = new JVMHeapStats();
		// 262144 KB and 131072 KB print as 256 mb and 128 mb, and the table still builds with a
		// null metaspace size.
		heapStats.setOverallSize(262144L);
		heapStats.setPeakOverallSize(131072L);
		heapStats.setMetaSpaceSize(null);
		String table = new HTMLGCReporter().toJVMHeapStats(heapStats, request, new ContentProvider());
		assertTrue(table.contains("Total </td><td>256 mb</td><td>128 mb"), table);
	}
}
