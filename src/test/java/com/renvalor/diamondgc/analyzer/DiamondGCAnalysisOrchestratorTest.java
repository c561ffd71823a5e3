package com.renvalor.diamondgc.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.diamondgc.entity.EventHeapSize;
import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.diamondgc.entity.GCCauseType;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.entity.GCStats;
import com.renvalor.diamondgc.entity.GCTimeStats;
import com.renvalor.diamondgc.entity.TimeFilterInput;
import com.renvalor.diamondgc.parser.DiamondGCParserOrchestrator;
import com.renvalor.diamondgc.util.GCUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * A JDK 17 ZGC log of five cycles over 12 minutes whose heap fills up (256M heap, 248M left after
 * the last cycle, which an allocation stall started), read as CrossOverServlet reads uploads.
 */
class DiamondGCAnalysisOrchestratorTest {

	private static final float MS = 0.001f;

	private static GCAnalysisResult analyse(TimeFilterInput tf) throws Exception {
		List<String> lines = Files.readAllLines(Paths.get("src/test/resources/gc/zgc-jdk17.log"), StandardCharsets.UTF_8);
		assertTrue(GCUtil.isGCLog(lines));
		GCLog gcLog = new DiamondGCParserOrchestrator().parse(lines, tf, null);
		return new DiamondGCAnalysisOrchestrator().orchestrate(gcLog, "zgc-jdk17.log", null, tf, new MockHttpServletRequest());
	}

	@Test
	void zgcLogIsAnalysed() throws Exception {
		GCAnalysisResult result = analyse(null);
		GCLog gcLog = result.getGcLog();
		assertEquals(5, gcLog.getGcEvents().size());
		EventHeapSize first = gcLog.getGcEvents().get(0).getOverallSize();
		assertEquals(24 * 1024L, first.getStartHeapSize());
		assertEquals(10 * 1024L, first.getEndHeapSize());
		assertEquals(256 * 1024L, first.getAllocatedSize());
		assertEquals(7 * 1024L, gcLog.getGcEvents().get(0).getMetaSpaceUCCR().getUsed());
		assertEquals(GCCauseType.ALLOCATION_STALL, gcLog.getGcEvents().get(4).getGCCauseType());
		// The cycle starts with its first pause, 0.800s after the JVM started.
		assertEquals(800L, gcLog.getGcEvents().get(0).getWhen().getTimeInMillis());
		assertEquals(1, gcLog.getAllocationStalls().size());
		assertEquals(12.345f * MS, gcLog.getAllocationStalls().get(0).getGcTime().getRealTime(), 1e-7f);

		assertEquals(256 * 1024L, result.getJVMHeapStats().getOverallSize());
		assertEquals(252 * 1024L, result.getJVMHeapStats().getPeakOverallSize());
		GCStats gcStats = result.getJVMHeapStats().getGCStats();
		// Every cycle's time is the sum of its phases; the longest is 0.04+30+0.1+0.035+8 ms.
		assertEquals(5, gcStats.getGcCount());
		assertEquals(38.175f * MS, gcStats.getGCMaxTime(), 1e-6f);
		// Three pauses per cycle: 15 pauses adding up to 0.445 ms, the longest 0.1 ms.
		GCTimeStats pauses = gcStats.getPauseGCTimeStats();
		assertEquals(15, pauses.getCount());
		assertEquals(0.445f / 15 * MS, pauses.getAvgTime(), 1e-9f);
		assertEquals(0.1f * MS, pauses.getMaxTime(), 1e-9f);
		assertEquals(10, gcStats.getConcurrentGCTimeStats().getCount());
		assertEquals(100f * MS, gcStats.getConcurrentGCTimeStats().getTotalTime(), 1e-6f);
		assertEquals(0, gcStats.getLongPauses().size());

		// The last ten minutes of cycles reclaim 6M, 5M and 4M of 256M: a heap leak.
		assertTrue(result.isMemoryLeak());
		assertFalse(result.isMetaSpaceMemoryLeak());
		assertFalse(result.getIsFrequentFullGC());
		assertTrue(result.getAmlStats().getIsDurationTooShort());
		assertNull(result.getAmlStats().getModel());
		// The peak near the heap size and the stall-started GC each ask for a larger heap.
		assertEquals(2, result.getJvmHeapSizeRecommendations().size());
	}

	@Test
	void timeWindowNarrowsTheAnalysis() throws Exception {
		GCAnalysisResult result = analyse(new TimeFilterInput(300000L, null));
		assertEquals(3, result.getGcLog().getGcEvents().size());
		// Seven minutes of cycles are too few to judge a leak.
		assertFalse(result.isMemoryLeak());
	}

	@Test
	void textThatIsNoGCLogGivesNoEvents() {
		List<String> lines = Arrays.asList("2024-01-15 10:00:00", "Full thread dump OpenJDK 64-Bit Server VM (17.0.9+9 mixed mode):",
				"\"main\" #1 prio=5 os_prio=0 tid=0x00007f nid=0x1 runnable [0x00007f]", "   java.lang.Thread.State: RUNNABLE");
		assertFalse(GCUtil.isGCLog(lines));
		GCLog gcLog = new DiamondGCParserOrchestrator().parse(lines, null, null);
		assertTrue(gcLog == null || gcLog.getGcEvents() == null || gcLog.getGcEvents().isEmpty());
	}
}
