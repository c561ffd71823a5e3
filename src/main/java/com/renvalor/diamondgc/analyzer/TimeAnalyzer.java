package com.renvalor.diamondgc.analyzer;

import com.renvalor.diamondgc.entity.CpuTimeStats;
import com.renvalor.diamondgc.entity.GCEvent;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.entity.GCTime;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Compares the real, usr and sys times of the events that log all three: real above usr + sys
 * means the GC waited for resources (I/O, CPU); sys above usr means much kernel work.
 */
public class TimeAnalyzer extends BaseDiamondGCAnalyzer {
	private List<GCEvent> realTimeHigherThanUserAndSystem = new ArrayList<GCEvent>();
	private List<GCEvent> sysTimeHigherThanUser = new ArrayList<GCEvent>();
	private CpuTimeStats cpuTimeStats = new CpuTimeStats();

	@Override
	public Object doAnalyze(GCLog gcLog, HttpServletRequest request) {
		for (GCEvent gcEvent : gcLog.getGcEvents()) {
			GCTime gcTime = gcEvent.getGcTime();
			if (gcTime == null || gcTime.getRealTime() == null || gcTime.getUsrTime() == null || gcTime.getSysTime() == null) {
				continue;
			}
			cpuTimeStats.add(gcTime);
			if (gcTime.getRealTime() > gcTime.getUsrTime() + gcTime.getSysTime()) {
				realTimeHigherThanUserAndSystem.add(gcEvent);
			}
			if (gcTime.getSysTime() > gcTime.getUsrTime()) {
				sysTimeHigherThanUser.add(gcEvent);
			}
		}
		return cpuTimeStats;
	}

	public List<GCEvent> getRealTimeHigherThanUserAndSystem() {
		return realTimeHigherThanUserAndSystem;
	}

	public List<GCEvent> getSysTimeHigherThanUser() {
		return sysTimeHigherThanUser;
	}

	public CpuTimeStats getCpuTimeStats() {
		return cpuTimeStats;
	}
}
