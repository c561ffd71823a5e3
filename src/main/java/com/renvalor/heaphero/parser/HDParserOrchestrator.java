package com.renvalor.heaphero.parser;

import com.renvalor.heaphero.entity.ErrorHandler;
import com.renvalor.heaphero.entity.HeapDump;
import com.renvalor.heaphero.superpower.dump.read.DumpCorruptedException;
import com.renvalor.util.Storage;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.netbeans.lib.profiler.heap.Heap;
import org.netbeans.lib.profiler.heap.HeapFactory;

/**
 * Opens an HPROF heap dump with hprof-heap, once its record layout shows it is whole.
 */
public class HDParserOrchestrator {

	private static final Logger s_logger = LogManager.getLogger(HDParserOrchestrator.class);

	/** The file starts with "JAVA PROFILE 1.0.1" or "1.0.2" and a zero byte. */
	public static final String HPROF_HEADER = "JAVA PROFILE 1.0.";
	/** The header with its version digit and zero byte, the identifier size (u4) and the time (u8). */
	public static final int RECORDS_START = HPROF_HEADER.length() + 2 + 4 + 8;
	/** Each record: tag (u1), time (u4), length of the body (u4). */
	public static final int RECORD_HEADER = 1 + 4 + 4;
	public static final int HEAP_DUMP_SEGMENT = 0x1C;
	public static final int HEAP_DUMP_END = 0x2C;

	/**
	 * A null storage keeps the index in memory.
	 */
	public static HeapDump parse(HttpServletRequest request, String filePath, String fileName, Storage storage) throws DumpCorruptedException, IOException {
		File file = new File(filePath);
		checkRecords(file);
		s_logger.info("Reading heap dump " + fileName + " (" + file.length() + " bytes), index in " + (storage == Storage.DISK ? "files" : "memory"));
		Heap heap = storage == Storage.DISK ? HeapFactory.createHeap(file) : HeapFactory.createFastHeap(file);
		return new HeapDump(filePath, fileName, heap);
	}

	/**
	 * Walks the record headers. A record running past the end of the file, or heap dump segments
	 * without the HEAP DUMP END record after them, mean the file was cut short.
	 */
	static void checkRecords(File file) throws DumpCorruptedException, IOException {
		long length = file.length();
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			byte[] header = new byte[HPROF_HEADER.length()];
			if (length < header.length) {
				throw new DumpCorruptedException(ErrorHandler.NOT_HPROF_FORMAT, "It has only " + length + " bytes.");
			}
			in.readFully(header);
			if (!HPROF_HEADER.equals(new String(header, StandardCharsets.ISO_8859_1))) {
				throw new DumpCorruptedException(ErrorHandler.NOT_HPROF_FORMAT, "It does not start with \"" + HPROF_HEADER + "\".");
			}
			in.skipNBytes(Math.min(length, RECORDS_START) - header.length);
			long position = RECORDS_START;
			boolean isSegmented = false;
			boolean isEnded = false;
			while (position < length) {
				long end = position + RECORD_HEADER;
				if (end <= length) {
					int tag = in.readUnsignedByte();
					in.readInt();
					long bodyLength = Integer.toUnsignedLong(in.readInt());
					end += bodyLength;
					if (end <= length) {
						in.skipNBytes(bodyLength);
					}
					isSegmented |= tag == HEAP_DUMP_SEGMENT;
					isEnded |= tag == HEAP_DUMP_END;
				}
				position = end;
			}
			if (position > length || (isSegmented && !isEnded)) {
				throw new DumpCorruptedException(ErrorHandler.TRUNCATED_DUMP, "It ends at byte " + length + ", before its last record.");
			}
		}
	}
}
