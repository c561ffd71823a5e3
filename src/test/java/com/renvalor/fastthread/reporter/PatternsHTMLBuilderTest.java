/*
 * Exercises the reporting side of the thread dump analysis. It builds the patterns HTML from a
 * result stored in the session, checks how the parser reads a heap summary at the end of a dump,
 * and checks the HTML escaping of a lock's class name in the blocking text. Results come from the
 * analyser test's helper. They are stored under the same session key the upload handler uses, so
 * the builder and the reporter find them from the "ts" parameter and the dump id.
 */
package com.renvalor.fastthread.reporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.fastthread.analyzer.ThreadDumpAnalysisOrchestratorTest;
import com.renvalor.fastthread.entity.AnalysisResult;
import com.renvalor.fastthread.entity.ThreadDump;
import com.renvalor.fastthread.parser.NewThreadDumpParser;
import com.renvalor.fastthread.util.ProblemPrinter;
import com.renvalor.fastthread.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

class PatternsHTMLBuilderTest {

	@Test
	void reportOfAStoredResultNamesTheBlockingThreadAndTheDeadlock() throws Exception {
		AnalysisResult result = ThreadDumpAnalysisOrchestratorTest.analyse(ThreadDumpAnalysisOrchestratorTest.dumpLines()).get(0);
		MockHttpSession session = new MockHttpSession();
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setSession(session);
		request.setParameter("ts", "1709634605000");
		// as the upload handler stores it
		session.setAttribute("1709634605000-fastThreadAnalysisResult1", result);

		PatternsHTMLBuilder htmlContent = new PatternsHTMLBuilder();
		// buildContent has to run before getContent, which returns the HTML that buildContent
		// produced for the stored result.
		htmlContent.buildContent(session, 1, request);
		String html = htmlContent.getContent();
		assertTrue(html.contains("'cache-refresher' thread is stuck on line #55 of com.example.cache.Cache file in load() method."));
		assertTrue(html.contains("Due to that <b>3 threads are</b> BLOCKED"));
		// The bold tags in the blocked-thread sentence must come out as markup, not as escaped
		// text.
		assertFalse(html.contains("&lt;b&gt;"));
		assertTrue(html.contains("The application is suffering from deadlock."));
		assertTrue(html.contains("is in deadlock with thread <b><font color=\"#cc3300\">Thread-B</font></b>"));
		// the deadlock (FATAL) and main's CPU (DANGER) are problems; 3 blocked threads are no warning
		assertEquals(2, htmlContent.pc.getProblemCountMap().values().stream().mapToInt(problems -> problems.size()).sum());
		assertTrue(htmlContent.pc.getWarningCountMap().isEmpty());

		// the readers without the request find the result the upload stored, and clear it
		assertSame(result, FastThreadHTMLReporter.getResult(session, 1));
		ThreadUtil.clearSession(session);
		assertNull(session.getAttribute("1709634605000-fastThreadAnalysisResult1"));
	}

	@Test
	void heapSummaryAtTheEndOfADumpAddsUpTheGenerations() {
		ThreadDump threadDump = new NewThreadDumpParser().parse(Arrays.asList(
				"Full thread dump OpenJDK 64-Bit Server VM (11.0.21+9 mixed mode):",
				"\"main\" #1 prio=5 os_prio=0 tid=0x00007f1 nid=0x101 runnable",
				"   java.lang.Thread.State: RUNNABLE",
				"\tat App.main(App.java:5)",
				"",
				"Heap",
				" PSYoungGen      total 76288K, used 9830K [0x000000076ab00000, 0x0000000770000000, 0x00000007c0000000)",
				"  eden space 65536K, 15% used [0x000000076ab00000,0x000000076b4998b8,0x000000076eb00000)",
				" ParOldGen       total 175104K, used 1024K [0x00000006c0000000, 0x00000006cab00000, 0x000000076ab00000)",
				" Metaspace       used 2760K, capacity 4486K, committed 4864K, reserved 1056768K")).get(0);
		assertEquals(1, threadDump.getThreads().size());
		assertEquals(5, threadDump.getThreads().get(0).getPriority().intValue());
		// Overall size is the sum of the young and old generation totals: 76288 + 175104 = 251392.
		// Peak overall size sums their used values: 9830 + 1024 = 10854. Metaspace size comes from
		// the committed value and its peak from the used value.
		assertEquals(76288 + 175104, threadDump.getHeapStats().getOverallSize().longValue());
		assertEquals(9830 + 1024, threadDump.getHeapStats().getPeakOverallSize().longValue());
		assertEquals(4864, threadDump.getHeapStats().getMetaSpaceSize().longValue());
		assertEquals(2760, threadDump.getHeapStats().getPeakMetaSpaceSize().longValue());
	}

	@Test
	void blockingTitleEscapesTheLockClassOfTheDump() {
		List<String> lines = new ArrayList<>(Arrays.asList(
				"\"holder\" #1 prio=5 tid=0x1 nid=0x1 runnable",
				"   java.lang.Thread.State: RUNNABLE",
				"\tat com.example.Cache.load(Cache.java:55)",
				"\t- locked <0x0a> (a com.example.Box<java.lang.String>)"));
		// Adds waiter-2 and waiter-3, each waiting on the holder's lock 0x0a. This gives one lock
		// that blocks two threads.
		for (int i = 2; i <= 3; i++) {
			lines.add("\"waiter-" + i + "\" #" + i + " prio=5 tid=0x" + i + " nid=0x" + i + " waiting for monitor entry");
			lines.add("\t- waiting to lock <0x0a> (a com.example.Box<java.lang.String>)");
			lines.add("\tat java.util.Hashtable.get(Hashtable.java:381)");
		}
		AnalysisResult result = ThreadDumpAnalysisOrchestratorTest.analyse(lines).get(0);
		MockHttpServletRequest request = new MockHttpServletRequest();
		// Takes the first text list from the map of transitive lock nodes. Its first entry is the
		// title, in which the angle brackets of the generic class name must become &lt; and &gt;.
		List<String> texts = new FastThreadHTMLReporter(request).buildTransitiveNodes(result.getTransitiveLocks(), "1", new ProblemPrinter(true), request).values().iterator().next();
		assertEquals("<b>com.example.Box&lt;java.lang.String&gt;</b> is blocking 2 threads.", texts.get(0));
	}
}
