package com.renvalor.entity;

/**
 * Two values held together.
 */
public class Pair<A, B> {

	public A el0;
	public B el1;

	public Pair(A el0, B el1) {
		this.el0 = el0;
		this.el1 = el1;
	}
}
