package com.renvalor.diamondgc.solution;

import com.renvalor.diamondgc.entity.GCLog;

import java.util.List;

/**
 * Suggests solutions for a problem found in a GC log.
 */
public interface DiamondSolutionProvider {

	enum Solution {
		INC_OLD_GEN, INC_PERM_GEN, HEAP_DUMP_ANALYSIS
	}

	List<Solution> solution(GCLog gcLog);
}
