package com.renvalor.util;

import java.util.Arrays;
import java.util.List;

/**
 * Tells the file kinds the uploads can't be read as by their extension.
 */
public class UnCompressUtil {
	/**
	 * Compressed formats outside .zip, .gz, .xz, .lzma, .tgz, .z, .lz4, .sz and .deflate.
	 */
	private static final List<String> UNSUPPORTED_COMPRESSED = Arrays.asList(".rar", ".7z", ".bz2", ".tbz2", ".zst", ".tar", ".jar", ".war", ".cab", ".arj");
	private static final List<String> UNSUPPORTED = Arrays.asList(".hprof", ".phd", ".bin");

	public static boolean isUnsupportedCompressedFormat(String filePath) {
		return endsWithAny(filePath, UNSUPPORTED_COMPRESSED);
	}

	/**
	 * Heap dump files, which hold no text to analyse.
	 */
	public static boolean isUnSupportedFormat(String filePath) {
		return endsWithAny(filePath, UNSUPPORTED);
	}

	private static boolean endsWithAny(String filePath, List<String> extensions) {
		if (filePath == null) {
			return false;
		}
		String lowerCase = filePath.toLowerCase();
		for (String extension : extensions) {
			if (lowerCase.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}
}
