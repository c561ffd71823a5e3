package com.renvalor.diamondgc.entity;

/**
 * The generation a stop-the-world GC event collected: the young generation or the whole heap.
 */
public enum GCEventType {
	YOUNG, FULL
}
