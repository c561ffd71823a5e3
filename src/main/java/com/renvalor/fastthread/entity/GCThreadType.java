package com.renvalor.fastthread.entity;

/**
 * The kinds of garbage collector thread, told apart by the names the JVM gives them.
 */
public enum GCThreadType {
	GC_WORKER("GC worker", "GC Thread#", "GC task thread"),
	G1("G1 concurrent", "G1 "),
	CMS("CMS", "Concurrent Mark-Sweep", "Gang worker"),
	ZGC("ZGC", "ZDirector", "ZDriver", "ZStat", "ZWorker", "ZUncommit", "ZUnmapper"),
	SHENANDOAH("Shenandoah", "Shenandoah");

	private final String displayText;
	private final String[] namePrefixes;

	GCThreadType(String displayText, String... namePrefixes) {
		this.displayText = displayText;
		this.namePrefixes = namePrefixes;
	}

	public String getDisplayText() {
		return displayText;
	}

	/**
	 * The type of the GC thread with this name; null when it is not a GC thread.
	 */
	public static GCThreadType parseGCThreadType(String threadName) {
		if (threadName == null) {
			return null;
		}
		for (GCThreadType type : values()) {
			for (String prefix : type.namePrefixes) {
				if (threadName.startsWith(prefix)) {
					return type;
				}
			}
		}
		return null;
	}
}
