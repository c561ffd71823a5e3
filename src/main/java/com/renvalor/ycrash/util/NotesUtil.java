package com.renvalor.ycrash.util;

import com.renvalor.ycrash.entity.YCrashDataType;
import com.renvalor.ycrash.parser.NotesParser;
import com.renvalor.ycrash.storage.StoreMan;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes to an incident's notes file.
 */
public class NotesUtil {

	/**
	 * Sets the error type's line ("heapError=3") in the notes file of the incident folder dirPath,
	 * replacing the line it had; the file is created when missing.
	 */
	public static void writeErrorCountToNotes(StoreMan storeMan, NotesParser.ErrorType errorType, int count, StringBuilder dirPath) {
		String notesFilePath = storeMan.buildFilePath(dirPath.toString(), YCrashDataType.NOTES.fileName());
		List<String> lines = storeMan.doesFileExist(notesFilePath) ? storeMan.read(notesFilePath) : new ArrayList<>();
		lines.removeIf(line -> line.trim().startsWith(errorType.key() + "="));
		lines.add(errorType.key() + "=" + count);
		storeMan.create(notesFilePath, lines);
	}
}
