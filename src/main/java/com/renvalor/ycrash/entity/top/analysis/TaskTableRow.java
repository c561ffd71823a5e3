package com.renvalor.ycrash.entity.top.analysis;

/**
 * One task (process or thread) of top output: its id, its CPU percentage, its memory (a percentage
 * on Linux, bytes on Windows and Mac) and its command.
 */
public class TaskTableRow {

	private long pid;
	private float cpu;
	private float memory;
	private String command;

	public TaskTableRow(long pid, float cpu, float memory) {
		this.pid = pid;
		this.cpu = cpu;
		this.memory = memory;
	}

	public long getPid() {
		return pid;
	}

	public float getCpu() {
		return cpu;
	}

	public float getMemory() {
		return memory;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}
}
