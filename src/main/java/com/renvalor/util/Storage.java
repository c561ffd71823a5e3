package com.renvalor.util;

/**
 * Where the heap dump parser keeps its index of the dump's objects: in memory (fast, needs heap
 * in proportion to the dump) or in temporary files on disk.
 */
public enum Storage {
	MEMORY, DISK
}
