package com.renvalor.diamondgc.entity;

/**
 * Time stats of the events of one kind, with the heap they reclaimed in KB.
 */
public class GCSubTypeStats extends GCTimeStats {
	private long reclaimedSize;

	public void add(float time, long reclaimed) {
		add(time);
		reclaimedSize += reclaimed;
	}
}
