package com.renvalor.util;

/**
 * Gives the client of the remote object storage.
 */
public class StorageUtil {

	public static StorageReader getReader() {
		return new RemoteStorageReader();
	}
}
