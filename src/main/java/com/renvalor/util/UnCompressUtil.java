package com.renvalor.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.compressors.CompressorStreamFactory;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Un-compresses the uploads in the compressed formats read here, and tells the file kinds the
 * uploads can't be read as by their extension.
 */
public class UnCompressUtil {
	private static final Logger s_logger = LogManager.getLogger(UnCompressUtil.class);

	/**
	 * Compressed formats outside .zip, .gz, .xz, .lzma, .tgz, .z, .lz4, .sz and .deflate.
	 */
	private static final List<String> UNSUPPORTED_COMPRESSED = Arrays.asList(".rar", ".7z", ".bz2", ".tbz2", ".zst", ".tar", ".jar", ".war", ".cab", ".arj");
	private static final List<String> UNSUPPORTED = Arrays.asList(".hprof", ".phd", ".bin");
	private static final Map<String, String> COMPRESSORS = Map.of(".gz", CompressorStreamFactory.GZIP, ".xz", CompressorStreamFactory.XZ,
			".lzma", CompressorStreamFactory.LZMA, ".z", CompressorStreamFactory.Z, ".lz4", CompressorStreamFactory.LZ4_FRAMED,
			".sz", CompressorStreamFactory.SNAPPY_FRAMED, ".deflate", CompressorStreamFactory.DEFLATE);

	/**
	 * The files that a stored upload holds, written beside it: each file of a .zip or .tgz archive,
	 * named after the upload without its extension, a dash and the file's own name; for the other
	 * formats read here the one file it un-compresses to, named without the extension. A file in no
	 * such format, or one that fails to un-compress, is given back as it is.
	 */
	public static List<File> unCompress(File file) {
		String name = file.getName();
		String lowerCase = name.toLowerCase();
		String base = name.substring(0, Math.max(name.lastIndexOf('.'), 0));
		try {
			if (lowerCase.endsWith(".zip") || lowerCase.endsWith(".tgz")) {
				List<File> files = new ArrayList<>();
				try (InputStream in = new BufferedInputStream(new FileInputStream(file));
						ArchiveInputStream<?> archive = lowerCase.endsWith(".zip") ? new ZipArchiveInputStream(in)
								: new TarArchiveInputStream(new GzipCompressorInputStream(in))) {
					for (ArchiveEntry entry; (entry = archive.getNextEntry()) != null;) {
						if (!entry.isDirectory()) {
							File entryFile = new File(file.getParentFile(), base + "-" + new File(entry.getName()).getName());
							Files.copy(archive, entryFile.toPath());
							files.add(entryFile);
						}
					}
				}
				return files;
			}
			for (Map.Entry<String, String> compressor : COMPRESSORS.entrySet()) {
				if (lowerCase.endsWith(compressor.getKey())) {
					File unCompressed = new File(file.getParentFile(), base);
					try (InputStream in = new CompressorStreamFactory().createCompressorInputStream(compressor.getValue(),
							new BufferedInputStream(new FileInputStream(file)))) {
						Files.copy(in, unCompressed.toPath());
					}
					return Collections.singletonList(unCompressed);
				}
			}
		} catch (Exception e) {
			s_logger.error("Failed to un-compress " + file + " - " + ExceptionUtil.getDetails(e));
		}
		return Collections.singletonList(file);
	}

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
