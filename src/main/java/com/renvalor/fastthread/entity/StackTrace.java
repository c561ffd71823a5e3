package com.renvalor.fastthread.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines under a thread's header in a dump: the state line, the frames, the lock lines and
 * the locked synchronizers, as written.
 */
public class StackTrace {

	private List<String> stackLines = new ArrayList<>();

	public List<String> getStackLines() {
		return stackLines;
	}

	public int size() {
		return stackLines.size();
	}

	/**
	 * Only the frame lines ("at ..."), trimmed and joined by new lines: two threads at the same
	 * place give the same text whatever objects they lock.
	 */
	public String frames() {
		StringBuilder frames = new StringBuilder();
		for (String line : stackLines) {
			String trimmed = line.trim();
			if (trimmed.startsWith("at ")) {
				frames.append(trimmed).append("\n");
			}
		}
		return frames.toString();
	}

	@Override
	public String toString() {
		return String.join("\n", stackLines);
	}
}
