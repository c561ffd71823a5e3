/*
 * Checks the static ZGC line helpers: which phase a line is, metaspace and heap rows in their
 * several layouts, and capacity values. A full ZGCParser.parse is shown to stop at an Out Of
 * Memory line. Also checks the shared timestamp, size and duration parsers of
 * UniversalTimestampParser, G1GCParser and ShenandoahParser.
 */
package com.renvalor.diamondgc.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.diamondgc.entity.GCEventCalendar;
import com.renvalor.diamondgc.entity.GCEventDateFormat;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.entity.TimestampType;
import com.renvalor.diamondgc.entity.UCCR;
import com.renvalor.diamondgc.entity.z.ZPhase;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ZGCParserTest {

	@Test
	void linesAreOfTheFirstKindTheyMatch() {
		// The Free line also starts with "Concurrent Mark", yet it must come out as its own phase.
		assertEquals(ZPhase.CONCURRENT_MARK_FREE, ZGCParser.whatTypeOfLogLine("[1.1s][info][gc,phases   ] GC(2) Concurrent Mark Free 0.001ms"));
		assertEquals(ZPhase.CONCURRENT_MARK, ZGCParser.whatTypeOfLogLine("[1.1s][info][gc,phases   ] GC(2) Concurrent Mark 5.000ms"));
		// A GC started by a stall is a cycle, not a stall.
		assertEquals(ZPhase.MEMORY_USAGE, ZGCParser.whatTypeOfLogLine("[1.1s][info][gc          ] GC(4) Garbage Collection (Allocation Stall) 252M(98%)->248M(96%)"));
		assertEquals(ZPhase.ALLOCATION_STALL, ZGCParser.whatTypeOfLogLine("[1.1s][info][gc          ] Allocation Stall (main) 1.000ms"));
		// The heap table's header row matches no kind and gives null.
		assertNull(ZGCParser.whatTypeOfLogLine("[1.1s][info][gc,heap     ] GC(0)                Mark Start          Mark End        Relocate Start"));
	}

	@Test
	void metaspaceAndHeapRowsInEachLayout() {
		// Sizes in M are turned into KB: 4M is 4096, and 1056M is 1056 * 1024 = 1081344.
		UCCR withCapacity = ZGCParser.parseMetaspaceUCCR("[1s][info][gc,metaspace] GC(3) Metaspace: 4M used, 5M capacity, 6M committed, 1056M reserved");
		assertEquals(Arrays.asList(4096L, 5120L, 6144L, 1081344L), Arrays.asList(withCapacity.getUsed(), withCapacity.getCapacity(), withCapacity.getCommitted(), withCapacity.getReserved()));
		// The layout with no capacity field gives -1 for capacity.
		assertEquals(-1L, ZGCParser.parseMetaspaceUCCR("[1s][info][gc,metaspace] GC(3) Metaspace: 7M used, 7M committed, 1088M reserved").getCapacity());
		// In the exit layout the values are already in K and are kept as they are.
		UCCR exitLayout = ZGCParser.parseMetaspaceUCCR("[9s][info][gc,heap,exit]  Metaspace       used 4797K, capacity 4898K, committed 5120K, reserved 1056768K");
		assertEquals(4797L, exitLayout.getUsed());
		assertEquals(1056768L, exitLayout.getReserved());
		// A "Used:" row needs seven sizes and percentages; with fewer it gives no size.
		assertNull(ZGCParser.parseUsedOverallSize("GC(1)      Used:       24M (9%)           26M (10%)", 0L));
		// 8192M becomes 8192 * 1024 KB. The same value with a "(100%)" suffix gives 0.
		assertEquals(8192L * 1024, ZGCParser.parseCapacity("GC(11) Soft Max Capacity: 8192M"));
		assertEquals(0L, ZGCParser.parseCapacity("GC(11) Soft Max Capacity: 8192M(100%)"));
	}

	@Test
	void parsingStopsAtOutOfMemory() {
		// The third line is the Out Of Memory line, so the GC(8) line after it is never read and
		// only GC(7) becomes an event.
		GCLog gcLog = new ZGCParser().parse(Arrays.asList(
				"[5.000s][info][gc,phases   ] GC(7) Pause Mark Start 0.500ms",
				"[5.010s][info][gc          ] GC(7) Garbage Collection (Allocation Rate) 250M(98%)->249M(97%)",
				"[5.020s][info][gc          ] Out Of Memory (main)",
				"[6.000s][info][gc,phases   ] GC(8) Pause Mark Start 0.500ms"), null);
		assertTrue(gcLog.isOOMError());
		assertEquals(1, gcLog.getGcEvents().size());
		// The event's time, as asserted, is 4999 ms: one millisecond before the 5.000s on its
		// first line.
		assertEquals(4999L, gcLog.getGcEvents().get(0).getWhen().getTimeInMillis());
	}

	@Test
	void timestampsSizesAndDurations() {
		// The absolute timestamp's +0530 offset is applied, so the millis asserted are UTC, and
		// the date format is ABSOLUTE.
		GCEventCalendar absolute = UniversalTimestampParser.parse(TimestampType.UNIFIED, "[2024-01-15T10:00:00.123+0530][0.500s][info][gc] GC(0) Pause Mark Start 0.010ms", null);
		assertEquals(GCEventDateFormat.ABSOLUTE, absolute.getDateFormat());
		assertEquals(1705293000123L, absolute.getTimeInMillis());
		// An uptime in ms is read as 1500 ms.
		assertEquals(1500L, UniversalTimestampParser.parse(TimestampType.UNIFIED, "[1500ms][info][gc,phases] GC(0) Pause Mark Start 0.010ms", null).getTimeInMillis());
		// 1.5G is 1.5 * 1024 * 1024 = 1572864 KB.
		assertEquals(1572864L, G1GCParser.getProcessedSizeInKB("1.5G"));
		// The allocated size is the value in parentheses: 256M is 262144 KB.
		assertEquals(262144L, G1GCParser.parseGenSizeString("24M->4M(256M)").getAllocatedSize());
		// Microseconds become seconds: 250us is 0.00025 s.
		assertEquals(0.00025f, ShenandoahParser.parseGCTime("GC(0) Pause Init Mark 250us").getRealTime(), 1e-9f);
		// A line with no duration gives null.
		assertNull(ShenandoahParser.parseGCTime("GC(0) Using 2 workers"));
	}
}
