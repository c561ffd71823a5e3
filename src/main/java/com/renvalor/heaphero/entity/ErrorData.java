package com.renvalor.heaphero.entity;

/**
 * The error stored with a heap dump analysis that failed.
 */
public class ErrorData {

	private int code;
	private String title;

	public ErrorData(ErrorHandler error) {
		this.code = error.getCode();
		this.title = error.getTitle();
	}

	public int getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}
}
