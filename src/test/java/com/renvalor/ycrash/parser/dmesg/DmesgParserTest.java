/*
 * Checks that the dmesg parser factory recognises Linux, macOS and Windows kernel log layouts.
 * Each line becomes an entry with an OS type, a timestamp and a description. Output that matches
 * no line layout is kept as one raw entry.
 */
package com.renvalor.ycrash.parser.dmesg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import com.renvalor.common.entity.OSType;
import com.renvalor.ycrash.entity.dmesg.DmesgData;
import com.renvalor.ycrash.parser.DeviceParsersTest;

public class DmesgParserTest {

	@Test
	public void linuxDmesgWithOomKill() throws Exception {
		List<String> content = DeviceParsersTest.read("dmesg.txt");
		// The factory chooses the parser from the content, and that parser then reads the same
		// lines.
		List<DmesgData> entries = DmesgParserFactory.chooseParser(content).parse(content);

		// The fixture gives four entries; the third is the out-of-memory kill.
		assertEquals(4, entries.size());
		DmesgData oom = entries.get(2);
		assertEquals(OSType.LINUX, oom.getOsType());
		assertEquals("Tue Mar 5 10:02:44 2024", oom.getTimeStamp());
		assertTrue(oom.getDescription().startsWith("Out of memory: Killed process 4321 (java)"));
		// the time reads with the pattern the report renders Linux rows with
		new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH).parse(oom.getTimeStamp());
		// A line without a timestamp, such as "Call Trace:", gets a null timestamp.
		assertNull(entries.get(3).getTimeStamp());
		assertEquals("Call Trace:", entries.get(3).getDescription());

		DmesgData boot = DmesgParserFactory.chooseParser(List.of("[    0.000000] Linux version 6.1.0")).parse(List.of("[    0.000000] Linux version 6.1.0")).get(0);
		assertEquals(OSType.LINUX, boot.getOsType());
		// The seconds since boot are kept without the brackets and the padding spaces.
		assertEquals("0.000000", boot.getTimeStamp());
	}

	@Test
	public void macAndWindowsLayouts() {
		List<String> mac = List.of("Mar  5 10:02:44 mbp kernel[0]: memorystatus: killing process 812", "[   12.345678]: AppleACPICPU: started");
		List<DmesgData> macEntries = DmesgParserFactory.chooseParser(mac).parse(mac);
		assertEquals(OSType.MAC, macEntries.get(0).getOsType());
		// The double space after "Mar" in the syslog date shrinks to one.
		assertEquals("Mar 5 10:02:44", macEntries.get(0).getTimeStamp());
		assertEquals("mbp kernel[0]: memorystatus: killing process 812", macEntries.get(0).getDescription());
		// An uptime in brackets followed by a colon is read as the timestamp; the colon is dropped
		// from the description.
		assertEquals("12.345678", macEntries.get(1).getTimeStamp());
		assertEquals("AppleACPICPU: started", macEntries.get(1).getDescription());

		List<String> windows = List.of("03/05/2024 10:02:44 Resource-Exhaustion-Detector: low virtual memory");
		DmesgData event = DmesgParserFactory.chooseParser(windows).parse(windows).get(0);
		assertEquals(OSType.WINDOWS, event.getOsType());
		assertEquals("03/05/2024 10:02:44", event.getTimeStamp());

		List<String> wevtutil = List.of("Event[0]:", "  Log Name: System", "  Source: Service Control Manager");
		List<DmesgData> raw = DmesgParserFactory.chooseParser(wevtutil).parse(wevtutil);
		// Event blocks of this form match no line layout, so they come back as a single raw entry.
		assertEquals(1, raw.size());
		assertTrue(raw.get(0).isRawData());
	}
}
