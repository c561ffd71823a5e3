package com.renvalor.diamondgc.entity;

/**
 * The heap around one GC event, in KB: used before it (start), used after it (end), and the space
 * allocated to it. Each is null when the log does not tell it.
 */
public class EventHeapSize {
	private Long startHeapSize;
	private Long endHeapSize;
	private Long allocatedSize;

	public EventHeapSize(Long startHeapSize, Long endHeapSize, Long allocatedSize) {
		this.startHeapSize = startHeapSize;
		this.endHeapSize = endHeapSize;
		this.allocatedSize = allocatedSize;
	}

	public Long getStartHeapSize() {
		return startHeapSize;
	}

	public Long getEndHeapSize() {
		return endHeapSize;
	}

	public Long getAllocatedSize() {
		return allocatedSize;
	}

	public void setAllocatedSize(Long allocatedSize) {
		this.allocatedSize = allocatedSize;
	}
}
