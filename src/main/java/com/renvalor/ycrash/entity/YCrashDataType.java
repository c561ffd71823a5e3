package com.renvalor.ycrash.entity;

/**
 * The files of an incident folder. Each artifact or analysis sits in the folder under its
 * fileName(). GC, THREAD_DUMP and HEAP_DUMP hold the analysis of that artifact, one JSON document on
 * the first line.
 */
public enum YCrashDataType {
	NOTES("notes.txt"), META_DATA("metadata.txt"), GC("gc.json"), THREAD_DUMP("td.json"), HEAP_DUMP("hd.json");

	private final String fileName;

	YCrashDataType(String fileName) {
		this.fileName = fileName;
	}

	public String fileName() {
		return fileName;
	}
}
