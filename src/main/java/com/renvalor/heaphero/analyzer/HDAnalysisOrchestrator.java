/*
 * Makes one pass over every instance of the dump, grouping instances by class into histogram
 * entries while summing the objects and bytes. It then fills an HDAnalysisResult with the totals,
 * the largest classes by bytes and, among those, the leak suspects.
 */
package com.renvalor.heaphero.analyzer;

import com.renvalor.heaphero.entity.ClassHistogramEntry;
import com.renvalor.heaphero.entity.HDAnalysisResult;
import com.renvalor.heaphero.entity.HeapDump;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.netbeans.lib.profiler.heap.Heap;
import org.netbeans.lib.profiler.heap.Instance;
import org.netbeans.lib.profiler.heap.JavaClass;

/**
 * Counts a heap dump's objects and bytes class by class. The dump's own summary record may be
 * absent, so every instance is counted.
 */
public class HDAnalysisOrchestrator {

	private static final Logger s_logger = LogManager.getLogger(HDAnalysisOrchestrator.class);

	public static final int LARGEST_CLASSES = 20;
	/** A class whose instances take this share of the heap's bytes or more may be leaking. */
	public static final double LEAK_SUSPECT_PERCENTAGE = 30;

	public HDAnalysisResult orchestrate(HeapDump heapDump) {
		Heap heap = heapDump.getHeap();
		Map<JavaClass, ClassHistogramEntry> histogram = new HashMap<>();
		long totalObjectCount = 0;
		long totalSize = 0;
		for (Instance instance : heap.getAllInstances()) {
			// Entries are keyed by the class object and created at a class's first instance; a
			// class without instances gets no entry.
			histogram.computeIfAbsent(instance.getJavaClass(), javaClass -> new ClassHistogramEntry(javaClass.getName())).add(instance.getSize());
			totalObjectCount++;
			totalSize += instance.getSize();
		}

		HDAnalysisResult result = new HDAnalysisResult();
		result.setFileName(heapDump.getFileName());
		result.setTotalObjectCount(totalObjectCount);
		// Taken from the heap's class list, so this count can exceed the number of histogram
		// entries.
		result.setTotalClassCount(heap.getAllClasses().size());
		result.setTotalSize(totalSize);
		List<ClassHistogramEntry> classes = new ArrayList<>(histogram.values());
		classes.sort(Comparator.comparingLong(ClassHistogramEntry::getTotalSize).reversed());
		// Only the first LARGEST_CLASSES entries after the descending sort get a percentage; the
		// others keep 0 and are never leak suspects.
		for (ClassHistogramEntry entry : classes.subList(0, Math.min(LARGEST_CLASSES, classes.size()))) {
			// Example: 300 of 1,000 bytes gives 30.0, which meets LEAK_SUSPECT_PERCENTAGE. With no
			// instances the list is empty, so no division happens.
			entry.setPercentage(entry.getTotalSize() * 100.0 / totalSize);
			result.getLargestClasses().add(entry);
			if (entry.getPercentage() >= LEAK_SUSPECT_PERCENTAGE) {
				result.getLeakSuspects().add(entry);
			}
		}
		s_logger.info("Heap dump " + heapDump.getFileName() + ": " + totalObjectCount + " objects, " + totalSize + " bytes");
		return result;
	}
}
