package com.renvalor.diamondgc.entity;

import com.renvalor.framework.ml.LinearRegression;

/**
 * The trend fitted to the heap left after each GC (null when none was fitted), whether it points to
 * a leak, and whether the log was too short to judge.
 */
public class AcuteMemoryLeakStats {
	private LinearRegression model;
	private Boolean isLeakPossible;
	private Boolean isDurationTooShort;

	public AcuteMemoryLeakStats(LinearRegression model, Boolean isLeakPossible, Boolean isDurationTooShort) {
		this.model = model;
		this.isLeakPossible = isLeakPossible;
		this.isDurationTooShort = isDurationTooShort;
	}

	public LinearRegression getModel() {
		return model;
	}

	public Boolean getIsLeakPossible() {
		return isLeakPossible;
	}

	public Boolean getIsDurationTooShort() {
		return isDurationTooShort;
	}
}
