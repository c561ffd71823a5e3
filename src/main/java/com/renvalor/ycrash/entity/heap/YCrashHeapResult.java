package com.renvalor.ycrash.entity.heap;

import com.renvalor.heaphero.api.pojo.HeapHeroJSONResponse;
import com.renvalor.heaphero.entity.superpower.SuperPowerResponse;

/**
 * The heap dump part of an incident's result: the stored heap analysis, or, where only the newer
 * analysis was stored, its performance report. The other one is null.
 */
public class YCrashHeapResult {
	private HeapHeroJSONResponse hdResponse;
	private SuperPowerResponse superPowerResponse;

	public YCrashHeapResult(HeapHeroJSONResponse hdResponse) {
		this.hdResponse = hdResponse;
	}

	public YCrashHeapResult(SuperPowerResponse superPowerResponse) {
		this.superPowerResponse = superPowerResponse;
	}

	public SuperPowerResponse getSuperPowerResponse() {
		return superPowerResponse;
	}
}
