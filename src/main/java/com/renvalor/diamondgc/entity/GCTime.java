package com.renvalor.diamondgc.entity;

/**
 * Times of one GC event in seconds: real (wall clock), usr and sys (CPU), and the stop-the-world
 * part of the real time when the collector also runs concurrently. Each is null when not logged.
 */
public class GCTime {
	private Float realTime;
	private Float usrTime;
	private Float sysTime;
	private Float pauseTime;

	public GCTime(Float realTime) {
		this.realTime = realTime;
	}

	public GCTime(Float realTime, Float usrTime, Float sysTime) {
		this.realTime = realTime;
		this.usrTime = usrTime;
		this.sysTime = sysTime;
	}

	public Float getRealTime() {
		return realTime;
	}

	public Float getUsrTime() {
		return usrTime;
	}

	public Float getSysTime() {
		return sysTime;
	}

	public Float getPauseTime() {
		return pauseTime;
	}

	public void setPauseTime(Float pauseTime) {
		this.pauseTime = pauseTime;
	}
}
