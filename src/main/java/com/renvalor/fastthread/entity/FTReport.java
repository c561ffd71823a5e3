package com.renvalor.fastthread.entity;

/**
 * The record of a thread dump report: the stored dump file(s) it was made from and the name the
 * user uploaded.
 */
public class FTReport {

	private String filePath;
	private String fileName;

	public FTReport() {
	}

	public FTReport(String filePath, String fileName) {
		this.filePath = filePath;
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileName() {
		return fileName;
	}
}
