package com.renvalor.fastthread.comparator;

import com.renvalor.fastthread.entity.AnalysisResult;
import com.renvalor.fastthread.entity.FThread;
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
 * Compares the dumps of one upload: which threads are in which dumps, and which stayed RUNNABLE
 * or BLOCKED at the same frames in every dump.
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
		return multiResult;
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
