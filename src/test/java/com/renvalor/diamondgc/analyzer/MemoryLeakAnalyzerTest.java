/*
 * Checks the two leak checks on small, made-up heap histories. log() builds a ZGC log whose events
 * are evenly spaced, each with a before and after size on a 1000 KB heap. isLeak() feeds such a
 * log to MemoryLeakAnalyzer. The acute tests give AcuteMemoryLeakDetector a GCAnalysisResult
 * holding earlier verdicts, and it fits a trend of the heap left after each GC.
 */
package com.renvalor.diamondgc.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.diamondgc.entity.AcuteMemoryLeakStats;
import com.renvalor.diamondgc.entity.ConsecutiveFullGCStats;
import com.renvalor.diamondgc.entity.EventHeapSize;
import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.diamondgc.entity.GCEvent;
import com.renvalor.diamondgc.entity.GCEventCalendar;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.entity.JVMHeapStats;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Leak verdicts on ZGC-like logs of a 1000 KB heap, an event every minutesApart minutes.
 */
class MemoryLeakAnalyzerTest {

	/**
	 * Event i is stamped i * minutesApart minutes after the start. Each row is {before, after},
	 * and 1000 is the allocated size. For example, six rows 3 minutes apart put the last event at
	 * minute 15.
	 */
	private static GCLog log(int minutesApart, long[][] startEndSizes) {
		List<GCEvent> events = new ArrayList<GCEvent>();
		for (int counter = 0; counter < startEndSizes.length; counter++) {
			GCEvent gcEvent = new GCEvent();
			gcEvent.setWhen(GCEventCalendar.relative(counter * minutesApart * 60000L));
			gcEvent.setOverallSize(new EventHeapSize(startEndSizes[counter][0], startEndSizes[counter][1], 1000L));
			events.add(gcEvent);
		}
		GCLog gcLog = new GCLog();
		gcLog.setZGCLog(Boolean.TRUE);
		gcLog.setGcEvents(events);
		return gcLog;
	}

	private static JVMHeapStats heap() {
		JVMHeapStats heapStats = new JVMHeapStats();
		heapStats.setOverallSize(1000L);
		return heapStats;
	}

	private static boolean isLeak(GCLog gcLog) {
		MemoryLeakAnalyzer analyzer = new MemoryLeakAnalyzer();
		// The analyzer needs both setters called before analyze(); its Object result is cast to
		// Boolean.
		analyzer.setHeapStats(heap());
		analyzer.setConsecutiveFullGCStats(new ConsecutiveFullGCStats());
		return (Boolean) analyzer.analyze(gcLog, null);
	}

	@Test
	void heapLeakVerdicts() {
		// After the first event each GC frees only 10 of 1000 KB (1%), and the heap stays 89% to
		// 97% full.
		long[][] lowReclaims = { { 500, 300 }, { 900, 890 }, { 920, 910 }, { 940, 930 }, { 960, 950 }, { 980, 970 } };
		// Spaced 3 minutes apart, the events fall at minutes 0, 3, 6, 9, 12 and 15, so the last
		// ten minutes hold the events at 6, 9, 12 and 15. None of them frees enough.
		assertTrue(isLeak(log(3, lowReclaims)));
		// Under ten minutes of log is too short to judge.
		assertFalse(isLeak(log(1, lowReclaims)));
		// One event of the last ten minutes reclaiming 5% of the heap rules a leak out.
		long[][] oneFairReclaim = { { 500, 300 }, { 900, 890 }, { 920, 910 }, { 960, 900 }, { 960, 950 }, { 980, 970 } };
		// The event at minute 9 drops from 960 to 900 KB, freeing 60 of 1000 KB. That one event in
		// the window is enough to clear the log.
		assertFalse(isLeak(log(3, oneFairReclaim)));
		// A heap under 75% full after the last GC is no leak.
		long[][] lowEnd = { { 500, 300 }, { 600, 590 }, { 620, 610 }, { 640, 630 }, { 660, 650 }, { 700, 690 } };
		// The reclaims are as poor as before, but the last GC leaves 690 of 1000 KB (69%), which
		// is below the 75% line.
		assertFalse(isLeak(log(3, lowEnd)));
		// The OOM flag alone turns the same low-end log into a leak.
		GCLog outOfMemory = log(3, lowEnd);
		outOfMemory.setOOMError(Boolean.TRUE);
		assertTrue(isLeak(outOfMemory));
	}

	@Test
	void acuteLeakTrendOnlyForLongLogsWithoutOtherFindings() {
		// Event i runs from 150 + 50i down to 100 + 50i KB. Each GC frees 50 KB, and each leaves
		// 50 KB more than the one before: 5% of the 1000 KB heap per event, up to 650 KB at the
		// twelfth.
		long[][] rising = new long[12][];
		for (int counter = 0; counter < rising.length; counter++) {
			rising[counter] = new long[] { 150 + 50 * counter, 100 + 50 * counter };
		}
		// The detector reads the heap size and the earlier verdicts from this result. With both
		// set to false, the trend gets fitted.
		GCAnalysisResult result = new GCAnalysisResult();
		result.setJVMHeapStats(heap());
		result.setIsMemoryLeak(Boolean.FALSE);
		result.setIsFrequentFullGC(Boolean.FALSE);
		AcuteMemoryLeakDetector detector = new AcuteMemoryLeakDetector();
		detector.setResult(result);

		// Twelve events 20 minutes apart: 3h40m. The heap left grows by 5% of the heap per event.
		AcuteMemoryLeakStats stats = (AcuteMemoryLeakStats) detector.analyze(log(20, rising), null);
		// Eleven 20-minute gaps make the 3h40m, which is long enough.
		assertFalse(stats.getIsDurationTooShort());
		// The slope is in percent of the heap per event: 50 KB of 1000 KB is 5.0.
		assertEquals(5.0, stats.getModel().slope(), 1e-4);
		// 5% of a 1000 KB heap is 50 KB per event, far under the 20000 KB limit named in the next
		// test.
		assertFalse(stats.getIsLeakPossible());

		// Once a plain leak is already reported, the detector returns stats with no model at all.
		result.setIsMemoryLeak(Boolean.TRUE);
		assertNull(((AcuteMemoryLeakStats) detector.analyze(log(20, rising), null)).getModel());
	}

	@Test
	void acuteLeakWhenTheHeapLeftGrowsOver20000KBAnEvent() {
		// A 1000000 KB heap: 30000 KB (3%) more left after each GC passes the limit of 20000 KB (2%).
		long[][] rising = new long[12][];
		for (int counter = 0; counter < rising.length; counter++) {
			// Each GC leaves 30000 KB more than the last, from 100000 KB up to 430000 KB at the
			// twelfth event.
			rising[counter] = new long[] { 200000 + 30000 * counter, 100000 + 30000 * counter };
		}
		JVMHeapStats heapStats = new JVMHeapStats();
		heapStats.setOverallSize(1000000L);
		GCAnalysisResult result = new GCAnalysisResult();
		result.setJVMHeapStats(heapStats);
		result.setIsMemoryLeak(Boolean.FALSE);
		result.setIsFrequentFullGC(Boolean.FALSE);
		AcuteMemoryLeakDetector detector = new AcuteMemoryLeakDetector();
		detector.setResult(result);

		AcuteMemoryLeakStats stats = (AcuteMemoryLeakStats) detector.analyze(log(20, rising), null);
		// 30000 of 1000000 KB gives a slope of 3.0, and 30000 KB per event passes the 20000 KB
		// limit.
		assertEquals(3.0, stats.getModel().slope(), 1e-4);
		assertTrue(stats.getIsLeakPossible());
	}
}
