package com.renvalor.ycrash.storage;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The local disk as StoreMan's storage: the only storage of this program, under the
 * data root.
 */
public class LocalDiskHandler {
	private static final LocalDiskHandler s_instance = new LocalDiskHandler();

	public static LocalDiskHandler getInstance() {
		return s_instance;
	}

	/**
	 * Adds the paths of the files under dir, in its sub-folders too, to paths (sorted by name in
	 * each folder); nothing when dir is no folder.
	 */
	public void listFilesRecursively(String dir, List<String> paths) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				listFilesRecursively(file.getPath(), paths);
			} else {
				paths.add(file.getPath());
			}
		}
	}
}
