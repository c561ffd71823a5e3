package com.renvalor.heaphero.entity;

import com.renvalor.util.ContentEncoding;

import java.io.File;

/**
 * An uploaded heap dump: where it lies, the name the user gave it and how it was sent.
 */
public class HDMetaData {

	private String localFilePath;
	private String hdFileName;
	private ContentEncoding contentEncoding;
	private String timestamp;
	private boolean onlyTroubleshootingReport;
	private boolean onlyPerformanceReport;

	public String getLocalFilePath() {
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	public String getHDFileName() {
		return hdFileName;
	}

	public void setHDFileName(String hdFileName) {
		this.hdFileName = hdFileName;
	}

	/**
	 * The name the user knows the file by: the uploaded name, else the stored file's.
	 */
	public String displayName() {
		return hdFileName != null ? hdFileName : new File(localFilePath).getName();
	}

	public ContentEncoding getContentEncoding() {
		return contentEncoding;
	}

	public void setContentEncdoing(ContentEncoding contentEncoding) {
		this.contentEncoding = contentEncoding;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isOnlyTroubleshootingReport() {
		return onlyTroubleshootingReport;
	}

	public boolean isOnlyPerformanceReport() {
		return onlyPerformanceReport;
	}
}
