/*
 * Checks that comparing two analysed thread dumps lines up each thread with itself across both
 * dumps and picks out the threads that stayed BLOCKED or RUNNABLE. The test builds a two-dump
 * input from the shared sample dump, analyses it with the analyser test's helper, and passes the
 * list of results to the comparator.
 */
package com.renvalor.fastthread.comparator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvalor.fastthread.analyzer.ThreadDumpAnalysisOrchestratorTest;
import com.renvalor.fastthread.entity.AnalysisResult;
import com.renvalor.fastthread.entity.MultiDumpAnalysisResult;
import com.renvalor.fastthread.entity.SameThreadAcrossDumps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class FastThreadComparatorOrchestratorTest {

	/**
	 * Reduces a cross-dump thread list to its names, in order, so that assertions can compare
	 * plain string lists.
	 */
	static List<String> names(List<SameThreadAcrossDumps> threads) {
		return threads.stream().map(SameThreadAcrossDumps::getName).collect(Collectors.toList());
	}

	@Test
	void showsTheThreadsStuckInBothDumps() throws Exception {
		List<String> first = ThreadDumpAnalysisOrchestratorTest.dumpLines();
		// ten seconds later main has moved on, the rest stayed where they were; the later dump
		// comes first in the file
		List<String> lines = new ArrayList<>();
		for (String line : first) {
			// Moving the timestamp and main's line number changes main's stack between the dumps.
			// Every other thread keeps its stack, so only those threads count as stuck.
			lines.add(line.replace("10:30:05", "10:30:15").replace("Report.java:42", "Report.java:57"));
		}
		lines.addAll(first);

		List<AnalysisResult> results = ThreadDumpAnalysisOrchestratorTest.analyse(lines);
		// The later dump comes first in the input, yet the results come back with 10:30:05 first.
		// Dump id 1 is therefore the earlier dump.
		assertEquals(Arrays.asList("10:30:05", "10:30:15"), Arrays.asList(results.get(0).getThreadDump().getTimestampShortString(),
				results.get(1).getThreadDump().getTimestampShortString()));

		MultiDumpAnalysisResult comparison = new FastThreadComparatorOrchestrator().compare(results);
		// The threads matched by name give fifteen cross-dump entries. The first entry was seen in
		// both dump 1 and dump 2.
		assertEquals(15, comparison.getThreadsAcrossDumps().size());
		assertEquals(Arrays.asList(1, 2), comparison.getThreadsAcrossDumps().get(0).getDumpIds());
		assertEquals(Arrays.asList("worker-1", "worker-2", "worker-3", "Thread-A", "Thread-B"), names(comparison.getBlockedAcrossDumps()));
		assertEquals(Arrays.asList("cache-refresher"), names(comparison.getRunnableAcrossDumps()));
	}
}
