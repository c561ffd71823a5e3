package com.renvalor.entity;

/**
 * The JSON answer of the dashboard's API servlets: whether the call worked, a message for the
 * user and the result.
 */
public class Response {
	private boolean status;
	private String message;
	private String results;

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setResults(String results) {
		this.results = results;
	}
}
