package com.renvalor.diamondgc.entity;

/**
 * Totals of the real, usr and sys times of the events that log all three, in seconds.
 */
public class CpuTimeStats {
	private int count;
	private float totalRealTime;
	private float totalUsrTime;
	private float totalSysTime;

	public void add(GCTime gcTime) {
		totalRealTime += gcTime.getRealTime();
		totalUsrTime += gcTime.getUsrTime();
		totalSysTime += gcTime.getSysTime();
		count++;
	}

	public int getCount() {
		return count;
	}
}
