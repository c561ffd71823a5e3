package com.renvalor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the remote object storage client, an outside server: the bucket (the setting
 * storage.bucket) is taken as a local folder, and each object is the file of that name in it.
 */
public class RemoteStorageReader implements StorageReader {

	@Override
	public InputStream getStorageInputStream(String bucketName, String objectName) throws IOException {
		return new FileInputStream(new File(bucketName, objectName));
	}
}
