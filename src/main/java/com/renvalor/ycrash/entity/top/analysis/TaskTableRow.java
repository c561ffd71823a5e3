package com.renvalor.ycrash.entity.top.analysis;

/**
 * One task (process or thread) of top output: its id and its CPU and memory percentages.
 */
public class TaskTableRow {

	private long pid;
	private float cpu;
	private float memory;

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
}
