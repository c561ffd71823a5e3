package com.renvalor.util;

/**
 * How an uploaded file was packed.
 */
public enum ContentEncoding {
	ZIP
}
