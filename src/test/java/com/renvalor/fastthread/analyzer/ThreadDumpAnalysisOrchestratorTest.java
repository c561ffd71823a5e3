/*
 * Runs the jstack test dump through the same steps as the upload handler and checks what the
 * analysis finds. analyse() parses the lines, sorts a copy of the dumps by timestamp, analyses the
 * top data, and puts CPU and memory on the threads before orchestrating each dump. The tests check
 * thread states, lock chains, deadlocks, repeated stacks, GC threads and CPU use, how stack and
 * lock lines are read, and a three-thread cycle built line by line.
 */
package com.renvalor.fastthread.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.entity.Pair;
import com.renvalor.fastthread.comparator.FastThreadComparatorOrchestrator;
import com.renvalor.fastthread.entity.AnalysisResult;
import com.renvalor.fastthread.entity.BlockerBlocked;
import com.renvalor.fastthread.entity.FThread;
import com.renvalor.fastthread.entity.RepeatingStackTraceThreads;
import com.renvalor.fastthread.entity.SameTypeThreads;
import com.renvalor.fastthread.entity.ThreadDump;
import com.renvalor.fastthread.entity.ThreadDumps;
import com.renvalor.fastthread.parser.ThreadDumpParserOrchestrator;
import com.renvalor.fastthread.util.ThreadUtil;
import com.renvalor.framework.tree.Node;
import com.renvalor.ycrash.analyzer.TopHAnalyzer;
import com.renvalor.ycrash.entity.top.analysis.TopAnalysisResult;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class ThreadDumpAnalysisOrchestratorTest {

	public static List<String> dumpLines() throws Exception {
		// Public and static, so other tests can read the same dump.
		return Files.readAllLines(Paths.get("src/test/resources/threaddump/jstack-deadlock.txt"), StandardCharsets.UTF_8);
	}

	static List<String> names(List<FThread> threads) {
		return threads.stream().map(FThread::getName).collect(Collectors.toList());
	}

	/** The steps of CrossOverServlet.doProcessFastThread, from parse to orchestrate. */
	public static List<AnalysisResult> analyse(List<String> lines) {
		ThreadDumps shellObject = new ThreadDumpParserOrchestrator().parse(lines, "jstack-deadlock.txt");
		// Sorting a new list leaves the parsed list's order as it was.
		List<ThreadDump> threadDumps = new ArrayList<>(shellObject.getThreadDumps());
		FastThreadComparatorOrchestrator.sortDumspsByTimestamp(threadDumps);
		TopAnalysisResult top = TopHAnalyzer.analyze(shellObject.getTopDatas());
		// CPU and memory must be put on the threads before orchestrate(); the 85% average CPU
		// checked later comes from here.
		ThreadDumpAnalysisOrchestrator.embedCPUMem(threadDumps, top);
		List<AnalysisResult> results = new ArrayList<>();
		int counter = 1;
		for (ThreadDump threadDump : threadDumps) {
			// Dumps are numbered from 1, in timestamp order.
			results.add(new ThreadDumpAnalysisOrchestrator().orchestrate(threadDump, counter++, top, new MockHttpServletRequest()));
		}
		return results;
	}

	@Test
	void analysesAnUploadedDumpAsTheUploadHandlerDoes() throws Exception {
		List<AnalysisResult> results = analyse(dumpLines());
		assertEquals(1, results.size());
		assertTrue(ThreadUtil.isResultCorrect(results));
		AnalysisResult result = results.get(0);
		assertEquals(15, result.getThreadDump().getThreads().size());
		assertEquals("10:30:05", result.getThreadDump().getTimestampShortString());

		List<String> states = new ArrayList<>();
		for (SameTypeThreads group : result.getThreadStates()) {
			states.add(group.getType() + "=" + group.getThreads().size());
		}
		// Groups are listed as RUNNABLE, then BLOCKED, then WAITING, with their counts.
		assertEquals(Arrays.asList("RUNNABLE=6", "BLOCKED=5", "WAITING=4"), states);
		assertEquals(2, result.getThreadsDaemonStatus().get(0).getThreads().size());

		// cache-refresher holds the lock the three workers wait for
		assertEquals(1, result.getTransitiveLocks().size());
		Node<FThread> root = result.getTransitiveLocks().get(0);
		assertEquals("cache-refresher", root.getEntity().getName());
		// el0 counts the threads under the root: the three blocked workers.
		Pair<Integer, Integer> count = ThreadUtil.nodeCount(root);
		assertEquals(3, count.el0.intValue());
		// The blocker map is keyed by the lock cache-refresher holds, and lists the threads
		// blocked on it.
		assertEquals(Arrays.asList("worker-1", "worker-2", "worker-3"), names(result.getBlockerMap().get(root.getEntity().getHeldLocks().get(0)).getBlockeds()));
		// The root's blocking-method text is empty; only a blocked thread carries the HTML naming
		// the line it waits on.
		assertTrue(root.getEntity().getUIBlockingMethodName().isEmpty());
		assertTrue(ThreadUtil.firstBlockedThread(root).getUIBlockingMethodName().contains("<b>line #20</b> of <b><i>com.example.cache.Cache</i></b>"));

		assertEquals(1, result.getDeadLocks().size());
		BlockerBlocked deadLock = result.getDeadLocks().get(0);
		// Thread-A blocks Thread-B. A deadlock between two threads is listed here, not as
		// circular.
		assertEquals(Arrays.asList("Thread-A", "Thread-B"), Arrays.asList(deadLock.getBlocker().getName(), deadLock.getBlockeds().get(0).getName()));
		assertTrue(result.getCircularDeadLocks().isEmpty());

		List<String> sameStacks = new ArrayList<>();
		for (RepeatingStackTraceThreads group : result.getSameStackTraceObjects()) {
			sameStacks.add(group.getThreads().get(0).getState() + " " + names(group.getThreads()));
		}
		// Groups of threads sharing a stack, each shown with the state of its first thread, in the
		// order the analysis gives them.
		assertEquals(Arrays.asList("BLOCKED [worker-1, worker-2, worker-3]", "WAITING [pool-1-thread-1, pool-1-thread-2, pool-1-thread-3]",
				"BLOCKED [Thread-A, Thread-B]"), sameStacks);

		assertEquals(Arrays.asList("GC Thread#0", "G1 Main Marker"), names(result.getGCThreads()));
		assertEquals(2, result.getGcThreadTypeCount().size());
		assertEquals(Arrays.asList("main", "cache-refresher"), names(result.getRealRunnableAppThreads()));
		assertEquals(Arrays.asList("main", "cache-refresher"), names(result.getCpuConsumingThreads()));
		// The first CPU-heavy thread is main, at the 85% average put on it from top.
		assertEquals(85.0f, result.getCpuConsumingThreads().get(0).getAvgCPU());
	}

	@Test
	void readsLocksAndStacksByTheDumpRules() throws Exception {
		ThreadDump threadDump = new ThreadDumpParserOrchestrator().parse(dumpLines(), "t").getThreadDumps().get(0);
		// Object.wait() released the monitor the "- locked" line names
		FThread finalizer = ThreadUtil.findThread(threadDump, "0x00007f3cc4121f40_0x1a0b");
		assertTrue(finalizer.getHeldLocks().isEmpty());
		// The lock is moved to the waiting list, with ReferenceQueue$Lock as its details.
		assertEquals("java.lang.ref.ReferenceQueue$Lock", finalizer.getWaitingLocks().get(0).getLockDetails());
		// the deadlock summary after the threads is not read as stack lines
		FThread last = threadDump.getThreads().get(threadDump.getThreads().size() - 1);
		assertEquals("G1 Main Marker", last.getName());
		assertEquals(0, last.getStackTrace().size());
		assertTrue(ThreadUtil.isJVMThread(last));
		// The first thread's native id is also given in decimal, as "6659".
		assertEquals("6659", threadDump.getThreads().get(0).getNativeIdDecimal());
	}

	@Test
	void findsADeadlockOfThreeThreadsAsCircular() {
		List<String> lines = new ArrayList<>();
		String[] locks = { "0x0a", "0x0b", "0x0c" };
		// Thread Ti holds lock i and waits for lock (i + 1) % 3. T0 waits on the lock T1 holds, T1
		// on the one T2 holds, and T2 on the one T0 holds, closing a cycle of three.
		for (int i = 0; i < 3; i++) {
			lines.add("\"T" + i + "\" #" + i + " prio=5 tid=0x" + i + " nid=0x" + i + " waiting for monitor entry");
			lines.add("   java.lang.Thread.State: BLOCKED (on object monitor)");
			lines.add("\tat a.B.c(B.java:" + i + ")");
			lines.add("\t- waiting to lock <" + locks[(i + 1) % 3] + "> (a java.lang.Object)");
			lines.add("\t- locked <" + locks[i] + "> (a java.lang.Object)");
		}
		AnalysisResult result = analyse(lines).get(0);
		// A cycle of three shows up only as a circular deadlock: no pairwise deadlock, and no lock
		// chain with a root.
		assertTrue(result.getDeadLocks().isEmpty());
		assertEquals(Arrays.asList(Arrays.asList("T0", "T1", "T2")), Arrays.asList(names(result.getCircularDeadLocks().get(0))));
		assertTrue(result.getTransitiveLocks().isEmpty());
	}
}
