package com.renvalor.heaphero.entity;

/**
 * The ways reading a heap dump fails, each with the code stored with a failed analysis.
 */
public enum ErrorHandler {
	GENERIC_PARSING_ERROR(1, "Sorry! Failed to parse heap dump."),
	NOT_HPROF_FORMAT(2, "The file is not a heap dump in HPROF binary format."),
	TRUNCATED_DUMP(3, "The heap dump is cut short.");

	private final int code;
	private final String title;

	private ErrorHandler(int code, String title) {
		this.code = code;
		this.title = title;
	}

	public int getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Null for a code of no error, 0 included.
	 */
	public static ErrorHandler getErrorByCode(int code) {
		for (ErrorHandler error : values()) {
			if (error.code == code) {
				return error;
			}
		}
		return null;
	}
}
