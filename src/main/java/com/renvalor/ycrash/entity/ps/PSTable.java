package com.renvalor.ycrash.entity.ps;

import java.util.HashMap;
import java.util.Map;

/**
 * The full command line of each process listed by ps, by process id.
 */
public class PSTable {

	private Map<Long, String> commands = new HashMap<>();

	public Map<Long, String> getCommands() {
		return commands;
	}

	/**
	 * The command line of the process, or null when ps did not list it.
	 */
	public String getCommand(long pid) {
		return commands.get(pid);
	}
}
