package com.renvalor.diamondgc.solution;

import com.renvalor.diamondgc.entity.GCCauseType;
import com.renvalor.diamondgc.entity.GCEvent;
import com.renvalor.diamondgc.entity.GCEventType;
import com.renvalor.diamondgc.entity.GCLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Solutions for frequent full GCs: a larger metaspace when full GCs come from its threshold, else a
 * larger old generation; and a heap dump to see what fills the heap.
 */
public class FrequentFullGCSolutionProvider implements DiamondSolutionProvider {

	@Override
	public List<Solution> solution(GCLog gcLog) {
		boolean isMetadataThreshold = false;
		for (GCEvent gcEvent : gcLog.getGcEvents()) {
			if (gcEvent.getGcEventType() == GCEventType.FULL && gcEvent.getGCCauseType() == GCCauseType.METADATA_GC_THRESHOLD) {
				isMetadataThreshold = true;
			}
		}
		List<Solution> solutions = new ArrayList<Solution>();
		solutions.add(isMetadataThreshold ? Solution.INC_PERM_GEN : Solution.INC_OLD_GEN);
		solutions.add(Solution.HEAP_DUMP_ANALYSIS);
		return solutions;
	}
}
