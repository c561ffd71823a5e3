/*
 * Feeds five kernel lines from around a 10:15 incident to processDmesg and checks the findings,
 * warnings and HTML rows it produces. The half hour before the capture decides which lines count,
 * and rows inside it note how many whole minutes before the capture they came.
 */
package com.renvalor.ycrash.orchestrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.fastthread.util.ProblemPrinter;
import com.renvalor.ycrash.entity.YCrashResult;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class DeviceReportAnalyzerTest {

	@Test
	void kernelMessagesOfTheHalfHourBeforeTheIncidentAreFindings() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParameter("ts", "2024-03-05T10-15-00");
		request.setParameter("de", "web-1");
		List<String> dmesg = Arrays.asList(
				"[Tue Mar  5 09:40:12 2024] e1000e: eth0 NIC Link is Up 1000 Mbps Full Duplex",
				"[Tue Mar  5 10:02:44 2024] java invoked oom-killer: gfp_mask=0x100cca(GFP_HIGHUSER_MOVABLE), order=0",
				"[Tue Mar  5 10:02:44 2024] Out of memory: Killed process 4321 (java) total-vm:8123456kB",
				"[Tue Mar  5 10:10:30 2024] TCP: request_sock_TCP: Possible SYN flooding on port 8080",
				"[Tue Mar  5 10:20:00 2024] usb 1-1: new high-speed USB device number 3");
		YCrashResult result = new YCrashResult();
		ProblemPrinter report = new ProblemPrinter(true);
		DeviceReportAnalyzer.processDmesg(result, report, request, dmesg);

		// texts comes from ReportBuilderTest, which is in the same package.
		List<String> problems = ReportBuilderTest.texts(report.getDeviceProblemCountMap());
		// two lines tell of the OOM kill: one finding
		assertEquals(1, problems.size());
		assertTrue(problems.get(0).startsWith("Kernel has killed a process due to lack of memory."));
		assertTrue(problems.get(0).contains("href='yc-kernel.jsp?ts=2024-03-05T10-15-00&de=web-1'"));
		// only the SYN flooding line is a warning: inside the window, no OOM
		List<String> warnings = ReportBuilderTest.texts(report.getDeviceWarningCountMap());
		assertEquals(1, warnings.size());
		assertTrue(warnings.get(0).startsWith("Kernel reported 1 warning."));

		// split drops the trailing empty piece, so five pieces means one row per line.
		String[] rows = result.getDmesg().split("</tr>");
		assertEquals(5, rows.length);
		// 09:40:12 is almost 35 minutes before the capture, outside the window.
		assertFalse(rows[0].contains("minutes before"));
		// 10:02:44 is 12 minutes 16 seconds before, shown as 12 minutes.
		assertTrue(rows[1].contains("Kernel reported this issue 12 minutes before") && rows[1].contains("icon-error"));
		// 10:10:30 is 4.5 minutes before, shown as 4.
		assertTrue(rows[3].contains("icon-warning") && rows[3].contains("4 minutes before"));
		// after the capture: outside the window
		assertFalse(rows[4].contains("minutes before") || rows[4].contains("icon"));
	}
}
