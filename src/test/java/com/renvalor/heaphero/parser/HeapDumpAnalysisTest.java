/*
 * Checks both heap dump analysis paths on a real hprof file taken from the test JVM, and the
 * errors raised for cut-short or non-hprof files. A static setup fills the heap with many
 * instances of one small class and dumps it once for all tests. The web path fills a WebResponse,
 * an API response and two problem printers. The orchestrator path parses the file again and must
 * agree with the web path on the totals.
 */
package com.renvalor.heaphero.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.fastthread.entity.Pattern;
import com.renvalor.fastthread.util.ProblemPrinter;
import com.renvalor.heaphero.analyzer.HDAnalysisOrchestrator;
import com.renvalor.heaphero.api.pojo.HeapHeroJSONResponse;
import com.renvalor.heaphero.entity.ClassHistogramEntry;
import com.renvalor.heaphero.entity.ErrorHandler;
import com.renvalor.heaphero.entity.HDAnalysisResult;
import com.renvalor.heaphero.entity.HDMetaData;
import com.renvalor.heaphero.entity.web.WebResponse;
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
import org.springframework.mock.web.MockHttpServletRequest;

class HeapDumpAnalysisTest {

	/**
	 * A count this large puts Filler above the classes the JVM itself loads, which makes it the
	 * largest class and the one flagged as a leak.
	 */
	static final int FILLERS = 200_000;

	/**
	 * Two long fields and nothing else give every instance the same size, so the class's total
	 * size is a multiple of FILLERS.
	 */
	static class Filler {
		long a;
		long b;
	}

	@TempDir
	static Path dir;
	static Path dump;
	/**
	 * Kept in a static field so that every Filler is still reachable when the heap is dumped.
	 */
	static Filler[] fillers;

	@BeforeAll
	static void dumpHeap() throws Exception {
		fillers = new Filler[FILLERS];
		Arrays.setAll(fillers, i -> new Filler());
		dump = dir.resolve("test.hprof");
		// Passing true to dumpHeap writes only live objects, which the static array keeps all the
		// fillers among.
		ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(dump.toString(), true);
	}

	@Test
	void bothHeapPathsCountTheDumpClassByClass() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// Selects disk storage for the web path through the session's "storage" attribute.
		request.getSession().setAttribute("storage", Storage.DISK);
		ProblemPrinter matReport = new ProblemPrinter(false);
		WebResponse webResponse = new WebResponse();
		HeapHeroJSONResponse apiResponse = new HeapHeroJSONResponse();
		PowerBroker.webInvoke(dump.toString(), metaData(dump), matReport, new ProblemPrinter(false), request, webResponse, apiResponse);
		assertTrue(PowerBroker.isTotalCountPresent(webResponse));
		ClassHistogramEntry largest = webResponse.getLargestClasses().get(0);
		assertEquals(Filler.class.getName(), largest.getClassName());
		assertEquals(FILLERS, largest.getInstanceCount());
		assertEquals(0, largest.getTotalSize() % FILLERS);
		// The total has to exceed the fillers by a tenth, which covers the array and the JVM's own
		// objects.
		assertTrue(webResponse.getTotalObjectCount() > FILLERS + FILLERS / 10, "the Filler[] and the test JVM's own objects");
		// The array holds one reference per filler, at least 8 bytes each, on top of the fillers'
		// own size.
		assertTrue(webResponse.getTotalSize() > largest.getTotalSize() + 8L * FILLERS, "the Filler[] holds a reference to each");
		assertTrue(webResponse.getTotalClassCount() > 100);
		assertTrue(apiResponse.getProblems().get(0).getDescription().startsWith(FILLERS + " instances of " + Filler.class.getName()));
		assertEquals("Memory Leak", apiResponse.getProblems().get(0).getTag());
		// The leak lands in the report printer's warnings under the HEAP effect.
		assertEquals(1, matReport.getWarningCountMap().get(Pattern.Effect.HEAP).size());
		assertTrue(webResponse.getProblemSummary().contains(Filler.class.getName()));

		// The orchestrator path, given null for the other arguments, must reproduce the web path's
		// object count, total size and largest class size.
		HDAnalysisResult result = new HDAnalysisOrchestrator().orchestrate(HDParserOrchestrator.parse(null, dump.toString(), "test.hprof", null));
		assertEquals(webResponse.getTotalObjectCount(), result.getTotalObjectCount());
		assertEquals(webResponse.getTotalSize(), result.getTotalSize());
		assertEquals(largest.getTotalSize(), result.getLargestClasses().get(0).getTotalSize());
	}

	@Test
	void cutShortOrOtherFilesAreCorrupted() throws Exception {
		byte[] bytes = Files.readAllBytes(dump);
		// Keeping only the first half of the bytes leaves a truncated dump.
		Path cut = Files.write(dir.resolve("cut.hprof"), Arrays.copyOf(bytes, bytes.length / 2));
		DumpCorruptedException e = assertThrows(DumpCorruptedException.class, () -> PowerBroker.webInvoke(cut.toString(), metaData(cut),
				new ProblemPrinter(false), new ProblemPrinter(false), new MockHttpServletRequest(), new WebResponse(), null));
		assertEquals(ErrorHandler.TRUNCATED_DUMP, e.getError());
		// The last record header starts with the HEAP_DUMP_END tag. Cutting exactly that record
		// leaves the other records whole, yet the dump still counts as truncated.
		assertEquals(HDParserOrchestrator.HEAP_DUMP_END, bytes[bytes.length - HDParserOrchestrator.RECORD_HEADER]);
		Path unended = Files.write(dir.resolve("unended.hprof"), Arrays.copyOf(bytes, bytes.length - HDParserOrchestrator.RECORD_HEADER));
		e = assertThrows(DumpCorruptedException.class, () -> HDParserOrchestrator.parse(null, unended.toString(), "unended.hprof", null));
		assertEquals(ErrorHandler.TRUNCATED_DUMP, e.getError());
		// A thread dump saved under an .hprof name is reported as not being in hprof format.
		Path text = Files.writeString(dir.resolve("text.hprof"), "2024-01-05 10:00:00\nFull thread dump OpenJDK 64-Bit Server VM:\n");
		e = assertThrows(DumpCorruptedException.class, () -> HDParserOrchestrator.parse(null, text.toString(), "text.hprof", null));
		assertEquals(ErrorHandler.NOT_HPROF_FORMAT, e.getError());
	}

	private static HDMetaData metaData(Path file) {
		HDMetaData metaData = new HDMetaData();
		metaData.setLocalFilePath(file.toString());
		return metaData;
	}
}
