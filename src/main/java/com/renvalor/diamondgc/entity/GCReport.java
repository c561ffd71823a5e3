package com.renvalor.diamondgc.entity;

/**
 * The record of one stored GC report: its id and the path of the GC log it was made from.
 */
public class GCReport {
	private int id = -1;
	private String filePath;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
