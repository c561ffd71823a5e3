/*
 * Pairs a dump's stored path and user-facing name with its opened Heap, which
 * HDAnalysisOrchestrator walks for instances and classes; each field is set once.
 */
package com.renvalor.heaphero.entity;

import org.netbeans.lib.profiler.heap.Heap;

/**
 * One HPROF heap dump opened for reading.
 */
public class HeapDump {

	private final String filePath;
	private final String fileName;
	private final Heap heap;

	public HeapDump(String filePath, String fileName, Heap heap) {
		this.filePath = filePath;
		this.fileName = fileName;
		this.heap = heap;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public Heap getHeap() {
		return heap;
	}
}
