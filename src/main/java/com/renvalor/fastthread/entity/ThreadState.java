package com.renvalor.fastthread.entity;

/**
 * State of a thread in a dump. IN_NATIVE comes from forced (jstack -F) dumps, UNABLE_DETERMINE
 * stands for a state that could not be read.
 */
public enum ThreadState {
	NEW, RUNNABLE, BLOCKED, WAITING, TIMED_WAITING, TERMINATED, IN_NATIVE, UNABLE_DETERMINE;

	public static final String STATE_LINE = "java.lang.Thread.State:";
	public static final String FORCED_STATE = "(state = ";

	/**
	 * The state named by the text ("BLOCKED", "TIMED_WAITING (sleeping)"); UNABLE_DETERMINE when
	 * it names none.
	 */
	public static ThreadState fromString(String text) {
		if (text == null) {
			return UNABLE_DETERMINE;
		}
		String name = text.trim();
		int end = 0;
		while (end < name.length() && (Character.isLetter(name.charAt(end)) || name.charAt(end) == '_')) {
			end++;
		}
		try {
			return valueOf(name.substring(0, end).toUpperCase());
		} catch (IllegalArgumentException e) {
			return UNABLE_DETERMINE;
		}
	}

	/**
	 * The state of a state line, "   java.lang.Thread.State: BLOCKED (on object monitor)" or a
	 * forced dump's "Thread 1234: (state = BLOCKED)"; null for any other line.
	 */
	public static ThreadState strictFromString(String line) {
		if (line == null) {
			return null;
		}
		int index = line.indexOf(STATE_LINE);
		if (index != -1) {
			return fromString(line.substring(index + STATE_LINE.length()));
		}
		index = line.indexOf(FORCED_STATE);
		if (line.startsWith("Thread ") && index != -1) {
			return fromString(line.substring(index + FORCED_STATE.length()));
		}
		return null;
	}
}
