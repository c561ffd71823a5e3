/*
 * Posts every artifact of one incident to the receiver servlet as the agent would, then reads back
 * what it stored for the incident, the month's tracker, and the report built from them. All posts
 * share the device rcv-1, the timestamp TS and the app shop through the post helper, and land
 * under the July 2023 month directory. That directory is cleared first, so the tracker counts only
 * this run. The meta post comes first and its answer is the report link; the report check at the
 * end needs both thread dumps to have been stored.
 */
package com.renvalor.ycrash.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.renvalor.diamondgc.api.pojo.GCEasyJSONResponse;
import com.renvalor.entity.Org;
import com.renvalor.fastthread.api.pojo.FastThreadJSONResponse;
import com.renvalor.ycrash.orchestrator.ReportBuilder;
import com.renvalor.ycrash.storage.StoreMan;
import com.sun.management.HotSpotDiagnosticMXBean;

import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.util.FileSystemUtils;

/**
 * The agent's posts of an incident of the device rcv-1 at 10:15 on 5 July 2023, one artifact of
 * each kind.
 */
class YCReceiverServletTest {

	/**
	 * It becomes the incident folder 05/rcv-1/10-15-00 under the month directory, as checked
	 * below.
	 */
	private static final String TS = "2023-07-05T10-15-00";

	@Test
	void eachArtifactIsStoredWithWhatItsReadersRead(@TempDir Path dir) throws Exception {
		Path month = Paths.get(new StoreMan((Org) null).monthDir(null, 2023, 7));
		// Deleting the month directory makes the tracker lines checked below come from this run
		// alone, not from earlier runs.
		FileSystemUtils.deleteRecursively(month);
		Path heapDump = dir.resolve("app.hprof");
		// one leak suspect: the long[] class holds most of the heap
		long[] held = new long[2_000_000];
		// Passing held.length > 0 as the live flag keeps the array referenced until the dump is
		// taken, and true dumps only reachable objects.
		ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(heapDump.toString(), held.length > 0);
		String dump = Files.readString(Paths.get("src/test/resources/threaddump/jstack-deadlock.txt"));

		MockHttpServletResponse answer = post("meta", null, "hostName=rcv-1\nprocessId=4321\nappName=shop".getBytes(StandardCharsets.UTF_8));
		assertEquals("yc-report.jsp?ts=" + TS + "&de=rcv-1&app=shop", answer.getContentAsString());
		post("gc", null, read("gc/zgc-jdk17.log"));
		// the same dump 10 seconds later: its threads stay BLOCKED
		post("td", null, (dump + dump.replace("\n2024-03-05 10:30:05\n", "\n2024-03-05 10:30:15\n")).getBytes(StandardCharsets.UTF_8));
		post("hd", "app.hprof", Files.readAllBytes(heapDump));
		post("df", null, read("device/df-h.txt"));
		post("dmesg", null, read("device/dmesg.txt"));
		post("applog", "server", read("io/cyrizo/app.log"));
		// A df listing sent under gc, and the same listing sent under notes, are both answered
		// with 400.
		assertEquals(400, post("gc", null, read("device/df-h.txt")).getStatus());
		assertEquals(400, post("notes", null, read("device/df-h.txt")).getStatus());

		Path incident = month.resolve("05/rcv-1/10-15-00");
		// Only the first line of gc.json is parsed, into the GC response type.
		assertTrue(new Gson().fromJson(Files.readAllLines(incident.resolve("gc.json")).get(0), GCEasyJSONResponse.class).getIsProblem());
		// Two reports, one for each dump in the posted body.
		assertEquals(2, new Gson().fromJson(Files.readAllLines(incident.resolve("td.json")).get(0), FastThreadJSONResponse.class)
				.getThreadDumpReport().size());
		assertTrue(Files.readString(incident.resolve("hd/superpower/hd.json")).startsWith("{\"fileName\":\"app.hprof\",\"totalObjectCount\":"));
		assertTrue(Files.readString(incident.resolve("hd/eat/hd-eat-problems.json")).startsWith("{\"leakProblems\":["));
		assertTrue(Files.exists(incident.resolve("hd/hd-metadata.json")));
		assertTrue(Files.readAllLines(incident.resolve("notes.txt")).contains("heapError=1"));
		assertTrue(Files.exists(incident.resolve("logs/server.txt")));
		assertEquals("{\"fileErrors\":[{\"fileName\":\"server\",\"errorCount\":[{\"error\":\"com.acme.shop.PaymentException: Gateway timeout\",\"count\":1}]}]}",
				Files.readString(incident.resolve("ls-api-response.json")).trim());
		String deviceRCA = Files.readString(incident.resolve("device-rca.txt"));
		// device-rca.txt is a single line holding both the disk finding and the kernel finding.
		assertEquals(1, deviceRCA.trim().split("\n").length);
		assertTrue(deviceRCA.contains("Disk usage is 92.0% on /.") && deviceRCA.contains("Kernel has killed a process"), deviceRCA);
		// the device's captures count once
		assertEquals(List.of("IC=5", "GC=1", "JC=4", "TD=1", "HD=1", "DC=1", "AL=1"), Files.readAllLines(month.resolve("incident-tracker.txt")));

		// the blocked-across-dumps finding links to the latest dump, so the report keeps it
		MockHttpServletRequest report = new MockHttpServletRequest();
		report.setParameter("ts", TS);
		report.setParameter("de", "rcv-1");
		List<String> findings = new ArrayList<>();
		// The report request carries only ts and de; each finding's header text is collected from
		// the problem map.
		ReportBuilder.process(report, new MockHttpServletResponse()).getRcaReport().getProblemCountMap().values()
				.forEach(list -> list.forEach(pcDesc -> findings.add(pcDesc.getHeaderDescription())));
		assertTrue(findings.stream().anyMatch(text -> text.startsWith("3 threads are BLOCKED on ") && text.contains("&dumpId=2&")), findings.toString());
	}

	/**
	 * Each post carries the same device, timestamp and app; fileName is set only when given, and
	 * the body goes in raw. service is called so the servlet dispatches the POST itself.
	 */
	private static MockHttpServletResponse post(String dt, String fileName, byte[] body) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/YCReceiverServlet");
		request.setParameter("de", "rcv-1");
		request.setParameter("ts", TS);
		request.setParameter("app", "shop");
		request.setParameter("dt", dt);
		if (fileName != null) {
			request.setParameter("fileName", fileName);
		}
		request.setContent(body);
		MockHttpServletResponse response = new MockHttpServletResponse();
		new YCReceiverServlet().service(request, response);
		return response;
	}

	private static byte[] read(String resource) throws Exception {
		// The path is relative to the working directory, which must be the project root.
		return Files.readAllBytes(Paths.get("src/test/resources", resource));
	}
}
