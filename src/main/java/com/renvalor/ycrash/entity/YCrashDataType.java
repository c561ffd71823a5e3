package com.renvalor.ycrash.entity;

/**
 * The files of an incident folder. Each artifact or analysis sits in the folder under its
 * fileName().
 */
public enum YCrashDataType {
	NOTES("notes.txt"), META_DATA("metadata.txt");

	private final String fileName;

	YCrashDataType(String fileName) {
		this.fileName = fileName;
	}

	public String fileName() {
		return fileName;
	}
}
