package com.renvalor.entity;

/**
 * The signed-in user, kept in the session attribute "user". Sign-in is a service outside this
 * program, so no user is present unless a caller puts one there.
 */
public class User {
	private String userId;
	private GCThreshold gcThreshold;

	public User(String userId, GCThreshold gcThreshold) {
		this.userId = userId;
		this.gcThreshold = gcThreshold;
	}

	public String getUserId() {
		return userId;
	}

	public GCThreshold getGCThreshold() {
		return gcThreshold;
	}
}
