package com.renvalor.fastthread.comparator;

import com.renvalor.fastthread.entity.AnalysisResult;
import com.renvalor.fastthread.entity.FThread;
import com.renvalor.fastthread.entity.MethodExecutionTime;
import com.renvalor.fastthread.entity.MultiDumpAnalysisResult;
import com.renvalor.fastthread.entity.SameThreadAcrossDumps;
import com.renvalor.fastthread.entity.ThreadDump;
import com.renvalor.fastthread.entity.ThreadState;
import com.renvalor.fastthread.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Compares the dumps of one upload: which threads are in which dumps, which stayed RUNNABLE or
 * BLOCKED at the same frames in every dump, and how long threads ran the same method.
 */
public class FastThreadComparatorOrchestrator {

	/**
	 * Oldest first; dumps without a timestamp go last, in their order.
	 */
	public static void sortDumspsByTimestamp(List<ThreadDump> threadDumps) {
		threadDumps.sort(Comparator.comparing(ThreadDump::getTimestamp, Comparator.nullsLast(Comparator.naturalOrder())));
	}

	public MultiDumpAnalysisResult compare(List<AnalysisResult> results) {
		MultiDumpAnalysisResult multiResult = new MultiDumpAnalysisResult();
		multiResult.setAnalysisResults(results);

		Map<String, SameThreadAcrossDumps> threadsAcrossDumps = new LinkedHashMap<>();
		for (AnalysisResult result : results) {
			ThreadDump threadDump = result.getThreadDump();
			multiResult.setForcedDump(multiResult.isForcedDump() || threadDump.isForcedThreadDump());
			for (FThread thread : threadDump.getThreads()) {
				SameThreadAcrossDumps sameThread = threadsAcrossDumps.computeIfAbsent(thread.uniqueId(),
						id -> new SameThreadAcrossDumps(id, thread.getName()));
				sameThread.getDumpIds().add(result.getThreadDumpId());
				sameThread.getThreads().add(thread);
			}
		}
		multiResult.setThreadsAcrossDumps(new ArrayList<>(threadsAcrossDumps.values()));

		List<SameThreadAcrossDumps> runnable = new ArrayList<>();
		List<SameThreadAcrossDumps> blocked = new ArrayList<>();
		for (SameThreadAcrossDumps sameThread : threadsAcrossDumps.values()) {
			ThreadState state = sameStateAndFrames(sameThread, results.size());
			if (state == ThreadState.BLOCKED) {
				blocked.add(sameThread);
			} else if (state == ThreadState.RUNNABLE && !ThreadUtil.isJVMThread(sameThread.getThreads().get(0))
					&& !ThreadUtil.isMisleadingRunnableThread(sameThread.getThreads().get(0))) {
				runnable.add(sameThread);
			}
		}
		multiResult.setRunnableAcrossDumps(runnable);
		multiResult.setBlockedAcrossDumps(blocked);
		profileMethods(multiResult, results, threadsAcrossDumps.values());
		return multiResult;
	}

	/**
	 * On the dumps that tell their time: a thread RUNNABLE in the same method in consecutive
	 * dumps ran it at least for the time between the first and the last of them. Each method
	 * gets the longest such time of its threads.
	 */
	private static void profileMethods(MultiDumpAnalysisResult multiResult, List<AnalysisResult> results, Iterable<SameThreadAcrossDumps> sameThreads) {
		List<AnalysisResult> timed = new ArrayList<>();
		for (AnalysisResult result : results) {
			if (result.getThreadDump().getTimestamp() != null) {
				timed.add(result);
			}
		}
		multiResult.setFilteredAnalysisResults(timed);
		Map<String, MethodExecutionTime> longest = new LinkedHashMap<>();
		Map<String, List<SameThreadAcrossDumps>> executingThreads = new LinkedHashMap<>();
		for (SameThreadAcrossDumps sameThread : sameThreads) {
			int runStart = 0;
			for (int index = 1; index <= timed.size(); index++) {
				String method = index < timed.size() ? runningMethod(sameThread, timed.get(index)) : null;
				if (method != null && method.equals(runningMethod(sameThread, timed.get(index - 1)))) {
					continue;
				}
				String runMethod = runningMethod(sameThread, timed.get(runStart));
				if (runMethod != null && index - 1 > runStart) {
					long time = timed.get(index - 1).getThreadDump().getTimestamp().getTime() - timed.get(runStart).getThreadDump().getTimestamp().getTime();
					MethodExecutionTime known = longest.get(runMethod);
					if (known == null || known.getExecutionTime() < time) {
						longest.put(runMethod, new MethodExecutionTime(runMethod, time, runStart == 0 || index == timed.size()));
					}
					List<SameThreadAcrossDumps> threads = executingThreads.computeIfAbsent(runMethod, m -> new ArrayList<>());
					if (!threads.contains(sameThread)) {
						threads.add(sameThread);
					}
				}
				runStart = index;
			}
		}
		List<MethodExecutionTime> times = new ArrayList<>(longest.values());
		times.sort(Comparator.comparingLong(MethodExecutionTime::getExecutionTime).reversed());
		multiResult.setMethodsExecutionTime(times);
		multiResult.setMethodsExecutingThreads(executingThreads);
	}

	/**
	 * The method the thread runs in that dump; null when it is not in the dump or not RUNNABLE.
	 */
	private static String runningMethod(SameThreadAcrossDumps sameThread, AnalysisResult result) {
		int index = sameThread.getDumpIds().indexOf(result.getThreadDumpId());
		if (index == -1 || sameThread.getThreads().get(index).getState() != ThreadState.RUNNABLE) {
			return null;
		}
		return ThreadUtil.getCurrentMethodName(sameThread.getThreads().get(index));
	}

	/**
	 * The state of a thread found in all of two or more dumps in the same state at the same
	 * frames; null otherwise.
	 */
	private static ThreadState sameStateAndFrames(SameThreadAcrossDumps sameThread, int dumpCount) {
		List<FThread> threads = sameThread.getThreads();
		if (dumpCount < 2 || threads.size() != dumpCount) {
			return null;
		}
		FThread first = threads.get(0);
		for (FThread thread : threads) {
			if (thread.getState() != first.getState() || !thread.getStackTrace().frames().equals(first.getStackTrace().frames())) {
				return null;
			}
		}
		return first.getState();
	}
}
