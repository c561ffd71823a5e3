package com.renvalor.ycrash.entity.top;

import com.renvalor.common.entity.OSType;
import com.renvalor.ycrash.entity.top.analysis.TaskTableRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One screen of top output: its task rows, and the summary figures printed above them: the CPU
 * time split in percent by top's short names (us, sy, ni, id, wa, hi, si, st), and the memory and
 * swap figures (total, free, used) in the unit of the screen.
 */
public class TopData {

	private OSType osType;
	private List<TaskTableRow> taskRows = new ArrayList<>();
	private Map<String, Float> cpuTimes = new HashMap<>();
	private Map<String, Float> memory = new HashMap<>();
	private Map<String, Float> swap = new HashMap<>();

	public OSType getOsType() {
		return osType;
	}

	public void setOsType(OSType osType) {
		this.osType = osType;
	}

	public List<TaskTableRow> getTaskRows() {
		return taskRows;
	}

	public Map<String, Float> getCpuTimes() {
		return cpuTimes;
	}

	public Map<String, Float> getMemory() {
		return memory;
	}

	public Map<String, Float> getSwap() {
		return swap;
	}
}
