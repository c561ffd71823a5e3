package com.renvalor.fastthread.entity;

import com.renvalor.ycrash.entity.top.TopData;

import java.util.ArrayList;
import java.util.List;

/**
 * What one uploaded file holds: its dumps and the top output captured beside them.
 */
public class ThreadDumps {

	private List<ThreadDump> threadDumps = new ArrayList<>();
	private List<TopData> topDatas = new ArrayList<>();

	public List<ThreadDump> getThreadDumps() {
		return threadDumps;
	}

	public List<TopData> getTopDatas() {
		return topDatas;
	}
}
