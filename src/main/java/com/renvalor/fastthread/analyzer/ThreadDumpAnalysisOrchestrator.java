package com.renvalor.fastthread.analyzer;

import com.renvalor.fastthread.entity.AnalysisResult;
import com.renvalor.fastthread.entity.BlockerBlocked;
import com.renvalor.fastthread.entity.FThread;
import com.renvalor.fastthread.entity.GCThreadType;
import com.renvalor.fastthread.entity.Lock;
import com.renvalor.fastthread.entity.RepeatingStackTraceThreads;
import com.renvalor.fastthread.entity.SameTypeThreads;
import com.renvalor.fastthread.entity.ThreadDump;
import com.renvalor.fastthread.entity.ThreadState;
import com.renvalor.fastthread.util.ThreadUtil;
import com.renvalor.framework.tree.DepthFirstTraverser;
import com.renvalor.framework.tree.Node;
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

import javax.servlet.http.HttpServletRequest;

/**
 * Analyses one parsed dump: threads by state and daemon status, threads with the same stack,
 * who blocks whom (the lock graph and deadlocks), GC threads, and the threads that use CPU.
 */
public class ThreadDumpAnalysisOrchestrator {

	public static final String DAEMON = "Daemon";
	public static final String NON_DAEMON = "Non-daemon";

	/**
	 * Gives each thread the CPU and memory top output showed for its native id.
	 */
	public static void embedCPUMem(List<ThreadDump> threadDumps, TopAnalysisResult topAnalysisResult) {
		for (ThreadDump threadDump : threadDumps) {
			for (FThread thread : threadDump.getThreads()) {
				String nativeId = thread.getNativeIdDecimal();
				TaskTableRow row = nativeId == null ? null : topAnalysisResult.getTable().get(Long.valueOf(nativeId));
				if (row != null) {
					thread.setAvgCPU(row.getCpu());
					thread.setAvgMem(row.getMemory());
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
		if (threadDump.isTopStatsPresent()) {
			for (FThread thread : threads) {
				if (thread.getAvgCPU() != null) {
					cpuConsuming.add(thread);
				}
			}
			cpuConsuming.sort(Comparator.comparing(FThread::getAvgCPU).reversed());
		}
		result.setCpuConsumingThreads(cpuConsuming);
		return result;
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
				if (holder == null || holder.equals(thread)) {
					continue;
				}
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
			while (current != null && !path.contains(current) && !inCycle.contains(current)) {
				path.add(current);
				current = blockedBy.get(current);
			}
			if (current == null || inCycle.contains(current)) {
				continue;
			}
			List<FThread> cycle = new ArrayList<>(path.subList(path.indexOf(current), path.size()));
			inCycle.addAll(cycle);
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
		for (FThread blocker : blocks.keySet()) {
			if (!blockedBy.containsKey(blocker)) {
				transitiveLocks.add(buildNode(blocker, blocks, nodeId));
			}
		}
		Map<Node<FThread>, Integer> sizes = new HashMap<>();
		for (Node<FThread> node : transitiveLocks) {
			sizes.put(node, new DepthFirstTraverser<FThread>().traverse(node).size());
		}
		transitiveLocks.sort((a, b) -> sizes.get(b) - sizes.get(a));
		result.setTransitiveLocks(transitiveLocks);
	}

	private static Node<FThread> buildNode(FThread thread, Map<FThread, List<FThread>> blocks, AtomicInteger nodeId) {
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
