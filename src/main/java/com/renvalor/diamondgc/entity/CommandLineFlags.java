package com.renvalor.diamondgc.entity;

import java.util.List;
import java.util.Map;

/**
 * The JVM command line(s) a GC log prints, and the -D properties among them.
 */
public class CommandLineFlags {
	private List<String> rawStrings;
	private Map<String, String> miscProperties;

	public List<String> getRawStrings() {
		return rawStrings;
	}

	/**
	 * The command lines joined by a space; null without any.
	 */
	public String getRawString() {
		return rawStrings == null ? null : String.join(" ", rawStrings);
	}

	public Map<String, String> getMiscProperties() {
		return miscProperties;
	}
}
