package com.renvalor.diamondgc.entity;

/**
 * Used, capacity, committed and reserved sizes of a memory space, in KB. A capacity of -1 means the
 * log does not give it.
 */
public class UCCR {
	private Long used;
	private Long capacity;
	private Long committed;
	private Long reserved;

	public UCCR(long used, long capacity, long committed, long reserved) {
		this.used = used;
		this.capacity = capacity;
		this.committed = committed;
		this.reserved = reserved;
	}

	public Long getUsed() {
		return used;
	}

	public Long getCapacity() {
		return capacity;
	}

	public Long getCommitted() {
		return committed;
	}

	public Long getReserved() {
		return reserved;
	}
}
