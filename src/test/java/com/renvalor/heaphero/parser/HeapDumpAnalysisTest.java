package com.renvalor.heaphero.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.heaphero.analyzer.HDAnalysisOrchestrator;
import com.renvalor.heaphero.entity.ClassHistogramEntry;
import com.renvalor.heaphero.entity.ErrorHandler;
import com.renvalor.heaphero.entity.HDAnalysisResult;
import com.renvalor.heaphero.superpower.dump.read.DumpCorruptedException;
import com.renvalor.util.Storage;
import com.sun.management.HotSpotDiagnosticMXBean;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HeapDumpAnalysisTest {

	static final int FILLERS = 200_000;

	static class Filler {
		long a;
		long b;
	}

	@TempDir
	static Path dir;
	static Path dump;
	static Filler[] fillers;

	@BeforeAll
	static void dumpHeap() throws Exception {
		fillers = new Filler[FILLERS];
		Arrays.setAll(fillers, i -> new Filler());
		dump = dir.resolve("test.hprof");
		ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(dump.toString(), true);
	}

	@Test
	void dumpIsCountedClassByClass() throws Exception {
		for (Storage storage : new Storage[] { null, Storage.DISK }) {
			HDAnalysisResult result = new HDAnalysisOrchestrator().orchestrate(HDParserOrchestrator.parse(null, dump.toString(), "test.hprof", storage));
			ClassHistogramEntry largest = result.getLargestClasses().get(0);
			assertEquals(Filler.class.getName(), largest.getClassName());
			assertEquals(FILLERS, largest.getInstanceCount());
			assertEquals(0, largest.getTotalSize() % FILLERS);
			assertTrue(result.getTotalObjectCount() > FILLERS + FILLERS / 10, "the Filler[] and the test JVM's own objects");
			assertTrue(result.getTotalSize() > largest.getTotalSize() + 8L * FILLERS, "the Filler[] holds a reference to each");
			assertTrue(result.getTotalClassCount() > 100);
			assertEquals(Filler.class.getName(), result.getLeakSuspects().get(0).getClassName());
		}
	}

	@Test
	void cutShortOrOtherFilesAreCorrupted() throws Exception {
		byte[] bytes = Files.readAllBytes(dump);
		Path cut = Files.write(dir.resolve("cut.hprof"), Arrays.copyOf(bytes, bytes.length / 2));
		DumpCorruptedException e = assertThrows(DumpCorruptedException.class, () -> HDParserOrchestrator.parse(null, cut.toString(), "cut.hprof", null));
		assertEquals(ErrorHandler.TRUNCATED_DUMP, e.getError());
		Path text = Files.writeString(dir.resolve("text.hprof"), "2024-01-05 10:00:00\nFull thread dump OpenJDK 64-Bit Server VM:\n");
		e = assertThrows(DumpCorruptedException.class, () -> HDParserOrchestrator.parse(null, text.toString(), "text.hprof", null));
		assertEquals(ErrorHandler.NOT_HPROF_FORMAT, e.getError());
	}
}
