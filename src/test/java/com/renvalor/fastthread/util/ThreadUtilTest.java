/*
 * Unit tests of the thread dump helpers. They cover telling a dump apart from other text, filing
 * problems by severity and scope in a problem printer, looking up runnable classes that mislead
 * without initializing them, and picking socket-reading threads out of an analysed dump.
 */
package com.renvalor.fastthread.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.fastthread.analyzer.ThreadDumpAnalysisOrchestratorTest;
import com.renvalor.fastthread.entity.AnalysisResult;
import com.renvalor.fastthread.entity.FThread;
import com.renvalor.fastthread.entity.Pattern;
import com.renvalor.fastthread.entity.ProblemCountDescription;
import com.renvalor.fastthread.entity.ProblemScope;
import com.renvalor.framework.entity.Severity;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ThreadUtilTest {

	@Test
	void tellsThreadDumpsFromOtherText() throws Exception {
		assertTrue(ThreadUtil.isThreadDump(ThreadDumpAnalysisOrchestratorTest.dumpLines()));
		List<String> gcLog = Arrays.asList(
				"[0.012s][info][gc] Using G1",
				"[1.204s][info][gc] GC(0) Pause Young (Normal) (G1 Evacuation Pause) 24M->4M(256M) 3.512ms",
				"[2.817s][info][gc] GC(1) Pause Young (Normal) (G1 Evacuation Pause) 28M->6M(256M) 4.021ms");
		// Unified GC log lines must not be taken for a thread dump.
		assertFalse(ThreadUtil.isThreadDump(gcLog));
		// without a "Full thread dump" line, three state lines make a dump
		List<String> fragment = Arrays.asList(
				"   java.lang.Thread.State: RUNNABLE", "   java.lang.Thread.State: BLOCKED (on object monitor)");
		// Two state lines are one short of the three needed when there is no "Full thread dump"
		// line.
		assertFalse(ThreadUtil.isThreadDump(fragment));
		assertTrue(ThreadUtil.isThreadDump(Arrays.asList(fragment.get(0), fragment.get(1), "   java.lang.Thread.State: WAITING (parking)")));
	}

	@Test
	void filesProblemsBySeverityAndScope() {
		ProblemPrinter pc = new ProblemPrinter(true);
		// Building a description gives it the next problem id, so the counter reads 1 after this
		// first one.
		ProblemCountDescription deadlock = pc.buildProblemCountDescription(Severity.FATAL, Pattern.DEADLOCK);
		deadlock.setDescription("deadlock");
		assertEquals(1, pc.getProblemCounter());
		// The returned HTML carries id='1', the id assigned when the description was built.
		assertTrue(pc.addProblemCount(deadlock).contains("id='1'"));
		// Filed with DEVICE scope, the disk warning shows up only in the device warning summary.
		// It is absent from the warning map and the device problem map.
		pc.addProblemCount(pc.buildProblemCountDescription(Severity.WARNING, Pattern.DISK_USAGE, "disk"), ProblemScope.DEVICE);
		ProblemCountDescription small = new ProblemCountDescription(Severity.NONE, Pattern.TRAFFIC_JAM, -1);
		small.setDescription("small jam");
		// A NONE-severity description with id -1 comes back as its bare text.
		assertEquals("small jam", pc.addProblemCount(small));

		assertEquals(deadlock, pc.getProblemDescription(1));
		assertEquals(Arrays.asList(deadlock), pc.getProblemCountMap().get(Pattern.Effect.THREADS));
		assertTrue(pc.getWarningCountMap().isEmpty());
		assertNull(pc.getDeviceProblemCountMap().get(Pattern.Effect.DISK));
		assertEquals("<li class= issue-warning> <p>disk</p></li><hr/>", pc.buildDeviceWarningSummary().toString());
	}

	/**
	 * Set by Probe's static initializer, so it records whether the lookup ever initialized that
	 * class.
	 */
	static boolean probeInitialized;

	/** An InputStream of the server's own classpath, named by a dump's top frame. */
	static class Probe extends InputStream {
		static {
			probeInitialized = true;
		}

		@Override
		public int read() {
			return -1;
		}
	}

	@Test
	void misleadingClassesAreLookedUpInTheJDKOnlyWithoutInitializing() {
		assertTrue(ThreadUtil.isMisLeadingRunnableClass("java.io.PipedInputStream"));
		// Probe extends InputStream but is not a JDK class, so it is not treated as misleading.
		// The lookup must also leave its static block unrun.
		assertFalse(ThreadUtil.isMisLeadingRunnableClass(Probe.class.getName()));
		assertFalse(probeInitialized);
	}

	@Test
	void socketReadingThreadsAreTheRunnableOnesInSocketRead() {
		List<String> lines = Arrays.asList(
				"\"db-reader\" #1 prio=5 tid=0x1 nid=0x1 runnable",
				"   java.lang.Thread.State: RUNNABLE",
				"\tat java.net.SocketInputStream.socketRead0(Native Method)",
				"\tat java.net.SocketInputStream.read(SocketInputStream.java:150)",
				"\"idle\" #2 prio=5 tid=0x2 nid=0x2 waiting on condition",
				"   java.lang.Thread.State: WAITING (parking)",
				"\tat jdk.internal.misc.Unsafe.park(Native Method)");
		AnalysisResult result = ThreadDumpAnalysisOrchestratorTest.analyse(lines).get(0);
		// Only db-reader qualifies, being RUNNABLE inside socketRead0. The parked thread does not.
		List<FThread> threads = ThreadUtil.getSocketReadingThreads(result.getThreadStates());
		assertEquals(Arrays.asList("db-reader"), threads.stream().map(FThread::getName).collect(Collectors.toList()));
	}
}
