package com.renvalor.ycrash.storage;

/**
 * The local disk as StoreMan's storage: the only storage of this program (DESIGN.md), under the
 * data root.
 */
public class LocalDiskHandler {
	private static final LocalDiskHandler s_instance = new LocalDiskHandler();

	public static LocalDiskHandler getInstance() {
		return s_instance;
	}
}
