package com.renvalor.diamondgc.parser;

import com.renvalor.diamondgc.entity.GCTime;

/**
 * Helpers for unified logging lines that end in a duration, as Shenandoah (and ZGC) lines do:
 * "GC(3) Pause Init Mark 0.456ms".
 */
public class ShenandoahParser {

	/**
	 * The duration that ends the line (s, ms, us or ns) as real time in seconds, or null.
	 */
	public static GCTime parseGCTime(String line) {
		String last = line.trim();
		last = last.substring(last.lastIndexOf(' ') + 1);
		try {
			if (last.endsWith("ms")) {
				return new GCTime(Float.parseFloat(last.substring(0, last.length() - 2)) / 1000f);
			}
			if (last.endsWith("us")) {
				return new GCTime(Float.parseFloat(last.substring(0, last.length() - 2)) / 1000000f);
			}
			if (last.endsWith("ns")) {
				return new GCTime(Float.parseFloat(last.substring(0, last.length() - 2)) / 1000000000f);
			}
			if (last.endsWith("s")) {
				return new GCTime(Float.parseFloat(last.substring(0, last.length() - 1)));
			}
		} catch (NumberFormatException e) {
			// The line does not end in a duration.
		}
		return null;
	}

	/**
	 * The sizes token, e.g. "532M(6%)->84M(1%)" or "1024M->512M(2048M)", or null.
	 */
	public static String ploughHeapSizeString(String line) {
		for (String token : line.split(" ")) {
			if (token.contains("->")) {
				return token;
			}
		}
		return null;
	}
}
