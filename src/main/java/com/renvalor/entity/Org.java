package com.renvalor.entity;

/**
 * The organisation a user signs in to. Its name is the folder of its data in local storage.
 */
public class Org {
	private String name;

	public Org(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
