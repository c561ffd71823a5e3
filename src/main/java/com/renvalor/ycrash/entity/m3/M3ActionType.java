package com.renvalor.ycrash.entity.m3;

/**
 * Actions the M3 fin response asks the agent to take; the command is followed by the process id,
 * as the agent's action API takes it.
 */
public enum M3ActionType {
	CAPTURE("capture ");

	private final String command;

	M3ActionType(String command) {
		this.command = command;
	}

	public String getCommand() {
		return command;
	}
}
