package com.renvalor.util;

/**
 * Remote object storage settings. It is configured only when the setting storage.bucket names a
 * bucket; otherwise local disk is the storage.
 */
public class StorageConfigurations {

	public static final String STORAGE_BUCKET = "storage.bucket";

	public static String bucketName() {
		return System.getProperty(STORAGE_BUCKET);
	}

	public static boolean isStorageConfigured() {
		return StringUtil.isValid(bucketName());
	}
}
