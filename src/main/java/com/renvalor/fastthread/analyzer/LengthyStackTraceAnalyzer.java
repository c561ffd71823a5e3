package com.renvalor.fastthread.analyzer;

import com.renvalor.fastthread.entity.FThread;
import com.renvalor.fastthread.entity.SameTypeThreads;
import com.renvalor.fastthread.entity.StackSize;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stack lengths: very long stacks point to deep recursion, which can end in StackOverflowError.
 */
public class LengthyStackTraceAnalyzer {

	/**
	 * The number of frames of the thread's stack.
	 */
	public static int computeStackLength(FThread thread) {
		String frames = thread.getStackTrace().frames();
		return frames.isEmpty() ? 0 : frames.split("\n").length;
	}

	/**
	 * One group per StackSize bucket that holds threads, longest bucket first.
	 */
	public static List<SameTypeThreads> groupByStackSize(List<FThread> threads) {
		Map<StackSize, List<FThread>> bySize = new LinkedHashMap<>();
		for (StackSize stackSize : StackSize.values()) {
			bySize.put(stackSize, new ArrayList<>());
		}
		for (FThread thread : threads) {
			bySize.get(StackSize.fromLength(computeStackLength(thread))).add(thread);
		}
		List<SameTypeThreads> groups = new ArrayList<>();
		for (Map.Entry<StackSize, List<FThread>> entry : bySize.entrySet()) {
			if (!entry.getValue().isEmpty()) {
				SameTypeThreads group = new SameTypeThreads(groups.size() + 1, entry.getKey().toString());
				group.getThreads().addAll(entry.getValue());
				groups.add(group);
			}
		}
		return groups;
	}
}
