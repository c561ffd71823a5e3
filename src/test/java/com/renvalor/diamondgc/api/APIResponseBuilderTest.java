/*
 * Checks how APIResponseBuilder.buildProblems sorts findings into fatals, warnings and problems.
 * The first test runs the real ZGC log through the parser and analysis orchestrators, then
 * overrides the leak flags. The second builds by hand a two-event log and heap stats whose GC time
 * costs 7% of the run.
 */
package com.renvalor.diamondgc.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.diamondgc.analyzer.DiamondGCAnalysisOrchestrator;
import com.renvalor.diamondgc.api.pojo.GCEasyJSONResponse;
import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.diamondgc.entity.GCEvent;
import com.renvalor.diamondgc.entity.GCEventCalendar;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.entity.GCStats;
import com.renvalor.diamondgc.entity.GCTime;
import com.renvalor.diamondgc.entity.GCTimeStats;
import com.renvalor.diamondgc.entity.JVMHeapStats;
import com.renvalor.diamondgc.parser.DiamondGCParserOrchestrator;
import com.renvalor.diamondgc.reporter.ThroughputHTMLBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class APIResponseBuilderTest {

	@Test
	void metaspaceLeakAloneIsAFatalOfItsOwn() throws Exception {
		// The result comes from parsing the log and then orchestrating it with a mock request.
		// That same request is passed to buildProblems.
		List<String> lines = Files.readAllLines(Paths.get("src/test/resources/gc/zgc-jdk17.log"), StandardCharsets.UTF_8);
		MockHttpServletRequest request = new MockHttpServletRequest();
		GCAnalysisResult result = new DiamondGCAnalysisOrchestrator().orchestrate(new DiamondGCParserOrchestrator().parse(lines, null, null),
				"zgc-jdk17.log", null, null, request);
		// The heap-leak verdict is switched off and the metaspace one on, so the metaspace leak is
		// the only fatal left to report.
		result.setIsMemoryLeak(false);
		result.setIsMetaSpaceMemoryLeak(true);

		GCEasyJSONResponse response = new GCEasyJSONResponse();
		APIResponseBuilder.buildProblems(response, result, null, request);
		// Exactly one fatal, and it alone is enough to set isProblem.
		assertEquals(1, response.getFatals().size());
		assertTrue(response.getFatals().get(0).contains("memory leak in metaspace region"));
		assertTrue(response.getIsProblem());
	}

	@Test
	void gcTakingSevenPercentOfTheTimeIsAWarningNotAProblem() {
		// Two GCs of 0.35 s, 10 s apart.
		GCTimeStats gcTimes = new GCTimeStats();
		List<GCEvent> events = new ArrayList<GCEvent>();
		// Two events at 0 and 10000 ms. Each takes 0.35 s, and the same durations go into gcTimes
		// for the GCStats.
		for (long when : new long[] { 0L, 10000L }) {
			GCEvent gcEvent = new GCEvent();
			gcEvent.setWhen(GCEventCalendar.relative(when));
			gcEvent.setGcTime(new GCTime(0.35f));
			gcTimes.add(0.35f);
			events.add(gcEvent);
		}
		GCLog gcLog = new GCLog();
		gcLog.setGcEvents(events);
		JVMHeapStats heapStats = new JVMHeapStats();
		// The GC times reach the builder only through these heap stats.
		heapStats.setGCStats(new GCStats(gcTimes));
		GCAnalysisResult result = new GCAnalysisResult();
		result.setGcLog(gcLog);
		result.setJVMHeapStats(heapStats);

		GCEasyJSONResponse response = new GCEasyJSONResponse();
		APIResponseBuilder.buildProblems(response, result, null, new MockHttpServletRequest());
		assertEquals(1, response.getWarnings().size());
		// 0.7 s of GC over the 10 s between the events is 7%, which leaves the 93.0% throughput
		// quoted in the warning.
		assertTrue(response.getWarnings().get(0).startsWith(ThroughputHTMLBuilder.TOO_MUCH_GC_TIME + ": throughput is only 93.0%"));
		// A warning alone leaves problem null and isProblem false.
		assertNull(response.getProblem());
		assertFalse(response.getIsProblem());
	}
}
