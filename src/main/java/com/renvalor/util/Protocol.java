package com.renvalor.util;

/**
 * The protocols the capture agent's API may be called with.
 */
public enum Protocol {
	HTTP, HTTPS;

	@Override
	public String toString() {
		return name().toLowerCase();
	}
}
