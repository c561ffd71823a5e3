package com.renvalor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Files under the data root: the folder named by the setting data.root, under which local storage,
 * uploads and config files live.
 */
public class FileUtil {
	private static final Logger s_logger = LogManager.getLogger(FileUtil.class);

	public static final String DATA_ROOT = "data.root";
	public static final String DEFAULT_DATA_ROOT = "./data";

	public static String dataRoot() {
		return System.getProperty(DATA_ROOT, DEFAULT_DATA_ROOT);
	}

	/**
	 * The whole text of the named config file in the data root, or null when there is no such file.
	 */
	public static String loadPropertiesBF(String fileName) {
		File file = new File(dataRoot(), fileName);
		if (!file.isFile()) {
			return null;
		}
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			s_logger.error("Failed to load " + file + ": " + ExceptionUtil.getDetails(e));
		}
		return null;
	}

	/**
	 * The folder the uploaded files are stored in.
	 */
	public static String getUploadDirAbsFilePath() {
		return new File(dataRoot(), "upload").getAbsolutePath();
	}

	/**
	 * Passed to isBinaryFile: close the stream once the check is done.
	 */
	public static final boolean CLOSE_STREAM = true;

	/**
	 * True when the first bytes of the file hold a NUL or other control characters, as text never
	 * does.
	 */
	public static boolean isBinaryFile(File file, boolean closeStream) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int read = in.read(buffer);
			for (int i = 0; i < read; i++) {
				int b = buffer[i] & 0xFF;
				if (b < 0x09 || (b > 0x0D && b < 0x20 && b != 0x1B)) {
					return true;
				}
			}
			return false;
		} finally {
			if (closeStream) {
				in.close();
			}
		}
	}

	public static List<String> readFileContents(String filePath) throws IOException {
		return Files.readAllLines(new File(filePath).toPath(), StandardCharsets.ISO_8859_1);
	}
}
