/*
 * Turns one parsed dump into an AnalysisResult by running a fixed series of passes over its thread
 * list, each filling fields of the result. embedCPUMem must run on the dumps before orchestrate,
 * because orchestrate builds the CPU list only from the avgCPU values and the topStatsPresent flag
 * that embedCPUMem sets. analyseLocks must run before analyseFinalizer, which reads back the
 * transitive lock trees stored on the result. Most groupings share one shape: bucket threads in a
 * LinkedHashMap, sort the buckets by size, largest first, and number them from 1 in that order.
 */
package com.renvalor.fastthread.analyzer;

import com.renvalor.fastthread.entity.AnalysisResult;
import com.renvalor.fastthread.entity.BlockerBlocked;
import com.renvalor.fastthread.entity.FThread;
import com.renvalor.fastthread.entity.GCThreadType;
import com.renvalor.fastthread.entity.HighlightRange;
import com.renvalor.fastthread.entity.Lock;
import com.renvalor.fastthread.entity.RepeatingStackTraceThreads;
import com.renvalor.fastthread.entity.SameTypeThreads;
import com.renvalor.fastthread.entity.StackPattern;
import com.renvalor.fastthread.entity.ThreadDump;
import com.renvalor.fastthread.entity.ThreadState;
import com.renvalor.fastthread.entity.WeblogicThreadState;
import com.renvalor.fastthread.util.ThreadUtil;
import com.renvalor.fastthread.util.ThreadUtilFinalize;
import com.renvalor.framework.tree.DepthFirstTraverser;
import com.renvalor.framework.tree.Node;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.ycrash.dao.mypattern.MyPatternLSDAO;
import com.renvalor.ycrash.entity.top.analysis.TaskTableRow;
import com.renvalor.ycrash.entity.top.analysis.TopAnalysisResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Analyses one parsed dump: threads by state and daemon status, threads with the same stack,
 * who blocks whom (the lock graph and deadlocks), GC threads, and the threads that use CPU;
 * threads by method, stack length, name (pool) and WebLogic state, the finalizer, and the user's
 * stack patterns.
 */
public class ThreadDumpAnalysisOrchestrator {
	private static final Logger s_logger = LogManager.getLogger(ThreadDumpAnalysisOrchestrator.class);

	public static final String DAEMON = "Daemon";
	public static final String NON_DAEMON = "Non-daemon";

	/**
	 * Gives each thread the CPU and memory top output showed for its native id.
	 */
	public static void embedCPUMem(List<ThreadDump> threadDumps, TopAnalysisResult topAnalysisResult) {
		for (ThreadDump threadDump : threadDumps) {
			for (FThread thread : threadDump.getThreads()) {
				String nativeId = thread.getNativeIdDecimal();
				// Threads without a native id are skipped; the top table is keyed by Long, so the
				// decimal string is converted, and Long.valueOf throws NumberFormatException if it
				// is not a number.
				TaskTableRow row = nativeId == null ? null : topAnalysisResult.getTable().get(Long.valueOf(nativeId));
				if (row != null) {
					thread.setAvgCPU(row.getCpu());
					thread.setAvgMem(row.getMemory());
					// The flag is set for the whole dump as soon as any one of its threads matched
					// a top row.
					threadDump.setTopStatsPresent(true);
				}
			}
		}
	}

	public AnalysisResult orchestrate(ThreadDump threadDump, int dumpNumber, TopAnalysisResult topAnalysisResult, HttpServletRequest request) {
		AnalysisResult result = new AnalysisResult();
		result.setThreadDumpId(dumpNumber);
		result.setThreadDump(threadDump);
		List<FThread> threads = threadDump.getThreads();

		result.setThreadStates(groupByState(threads));
		result.setThreadsDaemonStatus(groupByDaemon(threads));
		result.setSameStackTraceObjects(groupBySameStack(threads));
		analyseLocks(threads, result);
		analyseGCThreads(threads, result);

		List<FThread> realRunnable = new ArrayList<>();
		for (FThread thread : threads) {
			if (thread.getState() == ThreadState.RUNNABLE && !ThreadUtil.isJVMThread(thread) && !ThreadUtil.isMisleadingRunnableThread(thread)) {
				realRunnable.add(thread);
			}
		}
		result.setRealRunnableAppThreads(realRunnable);

		List<FThread> cpuConsuming = new ArrayList<>();
		// Threads with no top row keep a null avgCPU, and Comparator.comparing would throw on a
		// null key, so they are filtered out before the sort, which puts the highest CPU first.
		if (threadDump.isTopStatsPresent()) {
			for (FThread thread : threads) {
				if (thread.getAvgCPU() != null) {
					cpuConsuming.add(thread);
				}
			}
			cpuConsuming.sort(Comparator.comparing(FThread::getAvgCPU).reversed());
		}
		result.setCpuConsumingThreads(cpuConsuming);

		result.setSameMethodThreads(groupBy(threads, ThreadUtil::getCurrentMethodName));
		result.setLengthyThreads(LengthyStackTraceAnalyzer.groupByStackSize(threads));
		result.setThreadGroups(groupBy(threads, ThreadDumpAnalysisOrchestrator::groupName));
		// Names that map to no WebLogic state give null, so those threads are left out of this
		// grouping.
		result.setWeblogicThreadStates(groupBy(threads, thread -> {
			WeblogicThreadState state = WeblogicThreadState.fromThreadName(thread.getName());
			return state == null ? null : state.toString();
		}));
		// Runs after analyseLocks, whose transitive lock trees it reads from the result.
		analyseFinalizer(threadDump, result);
		matchStackPatterns(threads, result, request);
		return result;
	}

	/**
	 * One group per key the function gives (threads it gives null for are left out), largest
	 * group first.
	 */
	private static List<SameTypeThreads> groupBy(List<FThread> threads, Function<FThread, String> key) {
		Map<String, List<FThread>> byKey = new LinkedHashMap<>();
		for (FThread thread : threads) {
			String type = key.apply(thread);
			if (type != null) {
				byKey.computeIfAbsent(type, k -> new ArrayList<>()).add(thread);
			}
		}
		List<Map.Entry<String, List<FThread>>> entries = new ArrayList<>(byKey.entrySet());
		// List.sort is stable, so equal sizes keep first-seen order: buckets of 3, 5 and 3 threads
		// come out as 5, then the two 3s in their original order.
		entries.sort((a, b) -> b.getValue().size() - a.getValue().size());
		List<SameTypeThreads> groups = new ArrayList<>();
		for (Map.Entry<String, List<FThread>> entry : entries) {
			SameTypeThreads group = new SameTypeThreads(groups.size() + 1, entry.getKey());
			group.getThreads().addAll(entry.getValue());
			groups.add(group);
		}
		return groups;
	}

	/**
	 * The thread's name without its trailing number: the threads of one pool share it.
	 */
	private static String groupName(FThread thread) {
		String name = thread.getName();
		if (name == null) {
			return null;
		}
		// Strips only trailing digits: "pool-1-thread-12" gives "pool-1-thread-", while an
		// all-digit name like "1234" strips to empty and falls back to the full name.
		String group = name.replaceAll("\\d+$", "");
		return group.isEmpty() ? name : group;
	}

	/**
	 * The finalizer running an application's finalize(), and the lock trees that keep a blocked
	 * finalizer from running.
	 */
	private static void analyseFinalizer(ThreadDump threadDump, AnalysisResult result) {
		FThread finalizer = ThreadUtilFinalize.getFinalizerThread(threadDump);
		if (finalizer == null) {
			return;
		}
		if (ThreadUtilFinalize.getFinalizeClass(finalizer) != null) {
			// Set only when ThreadUtilFinalize finds a finalize class on the finalizer's stack.
			result.setNomadFinalizer(finalizer);
		}
		if (finalizer.getState() == ThreadState.BLOCKED) {
			// Reads the trees analyseLocks stored, so that call must come first.
			result.setBlockedFinalizerRootNodes(ThreadUtil.getBlockedThreadRootNodes(result.getTransitiveLocks(), finalizer));
		}
	}

	/**
	 * A thread matches a pattern when consecutive lines of its stack hold the pattern's lines in
	 * order.
	 */
	private static void matchStackPatterns(List<FThread> threads, AnalysisResult result, HttpServletRequest request) {
		List<StackPattern> patterns = new ArrayList<>();
		try {
			// A failed read leaves the list empty, so the analysis goes on without patterns
			// instead of failing.
			patterns = new MyPatternLSDAO().stackPatterns(request);
		} catch (Exception e) {
			s_logger.error("Failed to read the stack patterns: " + ExceptionUtil.getDetails(e));
		}
		result.setDeclaredPatterns(patterns);
		Map<StackPattern, Map<FThread, HighlightRange>> myPatterns = new LinkedHashMap<>();
		for (StackPattern pattern : patterns) {
			List<String> patternLines = new ArrayList<>();
			for (String line : pattern.getStackLines()) {
				// Blank lines are dropped and the rest trimmed; a pattern left with no lines is
				// skipped at the next check.
				if (!line.trim().isEmpty()) {
					patternLines.add(line.trim());
				}
			}
			if (patternLines.isEmpty()) {
				continue;
			}
			Map<FThread, HighlightRange> matches = new LinkedHashMap<>();
			for (FThread thread : threads) {
				HighlightRange range = match(thread.getStackTrace().getStackLines(), patternLines);
				if (range != null) {
					matches.put(thread, range);
				}
			}
			// Patterns that matched no thread stay in the declared list but get no entry here.
			if (!matches.isEmpty()) {
				myPatterns.put(pattern, matches);
			}
		}
		result.setMyPatterns(myPatterns);
	}

	/**
	 * Tries each start where the whole pattern still fits; at each, pattern lines are checked by
	 * substring against successive stack lines. For stack lines [a.foo, b.bar, c.baz] and pattern
	 * [bar, baz], start 0 fails at once and start 1 matches both, giving the inclusive range 1 to
	 * 2. A pattern longer than the stack never enters the loop and yields null.
	 */
	private static HighlightRange match(List<String> stackLines, List<String> patternLines) {
		for (int start = 0; start + patternLines.size() <= stackLines.size(); start++) {
			int matched = 0;
			while (matched < patternLines.size() && stackLines.get(start + matched).contains(patternLines.get(matched))) {
				matched++;
			}
			if (matched == patternLines.size()) {
				return new HighlightRange(start, start + matched - 1);
			}
		}
		return null;
	}

	private static List<SameTypeThreads> groupByState(List<FThread> threads) {
		Map<ThreadState, List<FThread>> byState = new LinkedHashMap<>();
		for (FThread thread : threads) {
			byState.computeIfAbsent(thread.getState(), state -> new ArrayList<>()).add(thread);
		}
		List<Map.Entry<ThreadState, List<FThread>>> entries = new ArrayList<>(byState.entrySet());
		entries.sort((a, b) -> b.getValue().size() - a.getValue().size());
		List<SameTypeThreads> groups = new ArrayList<>();
		for (Map.Entry<ThreadState, List<FThread>> entry : entries) {
			SameTypeThreads group = new SameTypeThreads(groups.size() + 1, entry.getKey().toString());
			group.getThreads().addAll(entry.getValue());
			groups.add(group);
		}
		return groups;
	}

	private static List<SameTypeThreads> groupByDaemon(List<FThread> threads) {
		// Unlike the other groupings, both groups are always returned with fixed ids 1 and 2, even
		// when one is empty.
		SameTypeThreads daemons = new SameTypeThreads(1, DAEMON);
		SameTypeThreads nonDaemons = new SameTypeThreads(2, NON_DAEMON);
		for (FThread thread : threads) {
			(thread.isDaemon() ? daemons : nonDaemons).getThreads().add(thread);
		}
		List<SameTypeThreads> groups = new ArrayList<>();
		groups.add(daemons);
		groups.add(nonDaemons);
		return groups;
	}

	/**
	 * Threads without frames (JVM threads) are not grouped.
	 */
	private static List<RepeatingStackTraceThreads> groupBySameStack(List<FThread> threads) {
		Map<String, List<FThread>> byStack = new LinkedHashMap<>();
		for (FThread thread : threads) {
			String frames = thread.getStackTrace().frames();
			if (!frames.isEmpty()) {
				// The key joins state and frames, so the same frames in two states form two
				// groups; only groups of two or more threads are kept below.
				byStack.computeIfAbsent(thread.getState() + "\n" + frames, key -> new ArrayList<>()).add(thread);
			}
		}
		List<List<FThread>> sameStacks = new ArrayList<>();
		for (List<FThread> sameStack : byStack.values()) {
			if (sameStack.size() > 1) {
				sameStacks.add(sameStack);
			}
		}
		sameStacks.sort((a, b) -> b.size() - a.size());
		List<RepeatingStackTraceThreads> groups = new ArrayList<>();
		for (List<FThread> sameStack : sameStacks) {
			RepeatingStackTraceThreads group = new RepeatingStackTraceThreads(groups.size() + 1);
			group.getThreads().addAll(sameStack);
			groups.add(group);
		}
		return groups;
	}

	/**
	 * A thread is blocked by the thread holding a lock it waits for. Following "blocked by" from a
	 * thread either ends at a thread that is not blocked, the root of a tree of the lock graph, or
	 * comes back to a thread already passed: a deadlock.
	 */
	private static void analyseLocks(List<FThread> threads, AnalysisResult result) {
		// If two threads list the same held lock, the later one in the list is recorded as its
		// holder.
		Map<Lock, FThread> holders = new HashMap<>();
		for (FThread thread : threads) {
			for (Lock lock : thread.getHeldLocks()) {
				holders.put(lock, thread);
			}
		}

		Map<Lock, BlockerBlocked> blockerMap = new LinkedHashMap<>();
		Map<FThread, FThread> blockedBy = new HashMap<>();
		Map<FThread, List<FThread>> blocks = new LinkedHashMap<>();
		for (FThread thread : threads) {
			for (Lock lock : thread.getWaitingLocks()) {
				FThread holder = holders.get(lock);
				// A wait on a lock nobody holds, or on one the thread holds itself, adds no edge.
				if (holder == null || holder.equals(thread)) {
					continue;
				}
				// blockerMap records every waiter of each lock, but blockedBy keeps only the first
				// holder a thread waits on, so each thread has at most one outgoing edge and the
				// walk below follows a simple chain; blocks is the same edges reversed.
				blockerMap.computeIfAbsent(lock, l -> new BlockerBlocked(holder)).getBlockeds().add(thread);
				if (!blockedBy.containsKey(thread)) {
					blockedBy.put(thread, holder);
					blocks.computeIfAbsent(holder, h -> new ArrayList<>()).add(thread);
				}
			}
		}
		result.setBlockerMap(blockerMap);

		List<BlockerBlocked> deadLocks = new ArrayList<>();
		List<List<FThread>> circularDeadLocks = new ArrayList<>();
		Set<FThread> inCycle = new HashSet<>();
		for (FThread thread : threads) {
			List<FThread> path = new ArrayList<>();
			FThread current = thread;
			// The walk stops when the chain ends (null), revisits a thread on its own path, or
			// reaches a thread of a cycle already found. Only a revisit on the path is a new
			// cycle, cut from the revisited thread's first position. For A blocked by B, B by C
			// and C by B, the path is [A, B, C], current is B and the cycle is [B, C]. Checking
			// inCycle keeps a cycle from being reported once per member.
			while (current != null && !path.contains(current) && !inCycle.contains(current)) {
				path.add(current);
				current = blockedBy.get(current);
			}
			if (current == null || inCycle.contains(current)) {
				continue;
			}
			List<FThread> cycle = new ArrayList<>(path.subList(path.indexOf(current), path.size()));
			inCycle.addAll(cycle);
			// Exactly two threads form a plain deadlock, with the first as blocker; three or more
			// go to the circular list.
			if (cycle.size() == 2) {
				BlockerBlocked deadLock = new BlockerBlocked(cycle.get(0));
				deadLock.getBlockeds().add(cycle.get(1));
				deadLocks.add(deadLock);
			} else {
				circularDeadLocks.add(cycle);
			}
		}
		result.setDeadLocks(deadLocks);
		result.setCircularDeadLocks(circularDeadLocks);

		List<Node<FThread>> transitiveLocks = new ArrayList<>();
		AtomicInteger nodeId = new AtomicInteger();
		// Roots are threads that block others but are not blocked themselves. Cycle members all
		// have a blocker, so none is a root, and because each thread is listed under one holder
		// only, no tree from a root reaches a cycle, which lets buildNode's recursion end.
		for (FThread blocker : blocks.keySet()) {
			if (!blockedBy.containsKey(blocker)) {
				transitiveLocks.add(buildNode(blocker, blocks, nodeId));
			}
		}
		// Each tree's size is the count DepthFirstTraverser returns, computed once here so the
		// comparator only looks it up; trees are sorted largest first.
		Map<Node<FThread>, Integer> sizes = new HashMap<>();
		for (Node<FThread> node : transitiveLocks) {
			sizes.put(node, new DepthFirstTraverser<FThread>().traverse(node).size());
		}
		transitiveLocks.sort((a, b) -> sizes.get(b) - sizes.get(a));
		result.setTransitiveLocks(transitiveLocks);
	}

	private static Node<FThread> buildNode(FThread thread, Map<FThread, List<FThread>> blocks, AtomicInteger nodeId) {
		// The shared counter numbers nodes from 1 in depth-first preorder, unique across all trees
		// of this dump.
		Node<FThread> node = new Node<>(nodeId.incrementAndGet(), thread);
		for (FThread blocked : blocks.getOrDefault(thread, new ArrayList<>())) {
			node.addChildNode(buildNode(blocked, blocks, nodeId));
		}
		return node;
	}

	private static void analyseGCThreads(List<FThread> threads, AnalysisResult result) {
		List<FThread> gcThreads = new ArrayList<>();
		Map<GCThreadType, AtomicInteger> typeCount = new LinkedHashMap<>();
		for (FThread thread : threads) {
			// Threads whose name parseGCThreadType maps to no type are not GC threads; counts per
			// type keep first-seen order.
			GCThreadType type = GCThreadType.parseGCThreadType(thread.getName());
			if (type != null) {
				gcThreads.add(thread);
				typeCount.computeIfAbsent(type, t -> new AtomicInteger()).incrementAndGet();
			}
		}
		result.setGCThreads(gcThreads);
		result.setGcThreadTypeCount(typeCount);
	}
}
