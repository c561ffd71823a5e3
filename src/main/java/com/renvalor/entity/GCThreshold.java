package com.renvalor.entity;

/**
 * A user's own limit for GC pauses, in milliseconds; 0 when the user set none.
 */
public class GCThreshold {
	private float pauseTime;

	public float getPauseTime() {
		return pauseTime;
	}

	public void setPauseTime(float pauseTime) {
		this.pauseTime = pauseTime;
	}
}
