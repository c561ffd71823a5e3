package com.renvalor.heaphero.superpower.util;

/**
 * Two values handed back together.
 */
public class Pair<A, B> {
	private A first;
	private B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}
}
