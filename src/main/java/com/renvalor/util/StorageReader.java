package com.renvalor.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads objects from remote object storage.
 */
public interface StorageReader {

	InputStream getStorageInputStream(String bucketName, String objectName) throws IOException;
}
