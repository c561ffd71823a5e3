package com.renvalor.fastthread.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A thread holding a lock and the threads waiting for it.
 */
public class BlockerBlocked {

	private FThread blocker;
	private List<FThread> blockeds = new ArrayList<>();

	public BlockerBlocked(FThread blocker) {
		this.blocker = blocker;
	}

	public FThread getBlocker() {
		return blocker;
	}

	public List<FThread> getBlockeds() {
		return blockeds;
	}
}
