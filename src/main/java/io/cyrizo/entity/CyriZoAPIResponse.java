package io.cyrizo.entity;

import java.util.List;

/**
 * The errors found in an incident's application logs, as stored in its ls-api-response.json: per
 * log file, each error with its count, e.g.
 * {"fileErrors":[{"fileName":"server","errorCount":[{"error":"NullPointerException","count":3}]}]}.
 */
public class CyriZoAPIResponse {
	private List<FileErrors> fileErrors;

	public CyriZoAPIResponse(List<FileErrors> fileErrors) {
		this.fileErrors = fileErrors;
	}

	public List<FileErrors> getFileErrors() {
		return fileErrors;
	}

	/**
	 * The errors of one log file, its name given without the .txt of logs/&lt;name&gt;.txt.
	 */
	public static class FileErrors {
		private String fileName;
		private List<ErrorCount> errorCount;

		public FileErrors(String fileName, List<ErrorCount> errorCount) {
			this.fileName = fileName;
			this.errorCount = errorCount;
		}

		public String getFileName() {
			return fileName;
		}

		public List<ErrorCount> getErrorCount() {
			return errorCount;
		}
	}

	public static class ErrorCount {
		private String error;
		private int count;

		public ErrorCount(String error, int count) {
			this.error = error;
			this.count = count;
		}

		public String getError() {
			return error;
		}

		public int getCount() {
			return count;
		}
	}
}
