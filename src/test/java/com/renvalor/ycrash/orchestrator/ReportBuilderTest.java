/*
 * Builds an incident folder the way the analyses store it and checks the root-cause report that
 * ReportBuilder.process makes from it. The incident helper runs the real GC analysis and the
 * thread dump servlet on test resources, copies the device captures, and writes canned JSON for
 * the application log and the heap dump. Each test passes its own device, so folders do not
 * collide. Discard rules are written to the data root by one test and removed after each test. The
 * texts, find and write helpers are static so DeviceReportAnalyzerTest can use them too.
 */
package com.renvalor.ycrash.orchestrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.diamondgc.analyzer.DiamondGCAnalysisOrchestrator;
import com.renvalor.diamondgc.api.APIResponseBuilder;
import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.diamondgc.parser.DiamondGCParserOrchestrator;
import com.renvalor.fastthread.api.FastThreadAPIServlet;
import com.renvalor.fastthread.entity.ProblemCountDescription;
import com.renvalor.fastthread.util.ProblemPrinter;
import com.renvalor.framework.api.AcceptType;
import com.renvalor.framework.api.pojo.ProblemLevel;
import com.renvalor.util.FileUtil;
import com.renvalor.ycrash.entity.Workflow;
import com.renvalor.ycrash.entity.YCrashResult;
import com.renvalor.ycrash.entity.thread.UniqueWatingThreads;
import com.renvalor.ycrash.storage.StoreMan;
import com.renvalor.ycrash.ui.RCAHTMLBuilder;
import com.renvalor.ycrash.util.DiscardRuleSettings;
import com.renvalor.ycrash.util.RCAReportItemFactoryYC;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * The root-cause report of an incident laid out as the analyses store it.
 */
class ReportBuilderTest {

	private final Path discardRules = Paths.get(FileUtil.dataRoot(), DiscardRuleSettings.DISCARD_SETTINGS_JSON);

	@AfterEach
	void deleteRules() throws Exception {
		// deleteIfExists lets tests that never write the rules pass this cleanup.
		Files.deleteIfExists(discardRules);
	}

	/**
	 * An incident of the device at 10:15 with a GC log, a thread dump, top, df, dmesg, an application
	 * log's errors and a heap dump's troubleshooting and performance reports.
	 */
	static MockHttpServletRequest incident(String device) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParameter("ts", "2024-03-05T10-15-00");
		request.setParameter("de", device);
		// Every artifact below goes in this one folder, named from ts and de.
		Path dir = Paths.get(StoreMan.getInstance(request).computeStorageDir(request, Workflow.RCA).toString());

		write(dir.resolve("metadata.txt"), "hostName=" + device + "\nprocessId=4321\nappName=shop");
		List<String> gcLog = Files.readAllLines(Paths.get("src/test/resources/gc/zgc-jdk17.log"), StandardCharsets.UTF_8);
		// The log goes through parsing, analysis and the JSON response builder, giving the gc.json
		// that the report reads.
		GCAnalysisResult gc = new DiamondGCAnalysisOrchestrator().orchestrate(new DiamondGCParserOrchestrator().parse(gcLog, null, null),
				"zgc-jdk17.log", null, null, request);
		write(dir.resolve("gc.json"), (String) APIResponseBuilder.buildResponse(gc, null, null, AcceptType.JSON, false, null, null, request));
		// The dump is posted to the thread dump servlet with a fresh session, and its response
		// body is stored as td.json.
		MockHttpServletRequest post = new MockHttpServletRequest("POST", "/analyzeThreadDump");
		post.setSession(new MockHttpSession());
		post.setContent(Files.readAllBytes(Paths.get("src/test/resources/threaddump/jstack-deadlock.txt")));
		MockHttpServletResponse answer = new MockHttpServletResponse();
		new FastThreadAPIServlet().service(post, answer);
		write(dir.resolve("td.json"), answer.getContentAsString());
		for (String capture : new String[] { "top", "dmesg" }) {
			Files.copy(Paths.get("src/test/resources/device/" + capture + ".txt"), dir.resolve(capture + ".txt"), StandardCopyOption.REPLACE_EXISTING);
		}
		// The df capture is stored as df.txt, not under its resource name.
		Files.copy(Paths.get("src/test/resources/device/df-h.txt"), dir.resolve("df.txt"), StandardCopyOption.REPLACE_EXISTING);
		write(dir.resolve("ls-api-response.json"),
				"{\"fileErrors\":[{\"fileName\":\"server\",\"errorCount\":[{\"error\":\"NullPointerException\",\"count\":3}]}]}");
		// The bold tags in the description are dropped in the report, as checked below.
		write(dir.resolve("hd/eat/hd-eat-problems.json"), "{\"leakProblems\":[{\"description\":\"<b>Cache</b> holds 80% of the heap\"}]}");
		write(dir.resolve("hd/superpower/hd.json"), "{\"fileName\":\"heap.hprof\",\"totalObjectCount\":1200}");
		return request;
	}

	@Test
	void incidentReportHoldsTheFindingsOfEachArtifact() throws Exception {
		MockHttpServletRequest request = incident("rb-web-1");
		YCrashResult result = ReportBuilder.process(request, new MockHttpServletResponse());

		ProblemPrinter report = result.getRcaReport();
		// Findings of both levels are searched together.
		List<String> app = texts(report.getProblemCountMap(), report.getWarningCountMap());
		String deadlock = find(app, "suffering from deadlock");
		// the link to the dump's report carries the incident
		assertTrue(deadlock.contains("ft-thread-report.jsp?dumpId=1&ts=2024-03-05T10-15-00&de=rb-web-1#1"), deadlock);
		// top gave main 85% in the dump: rebuilt from the dump's problem, linked to it
		assertTrue(find(app, "thread is consuming high CPU  (85.0%)").contains("<u>thread dump 1</u>"));
		assertTrue(find(app, "Found 3 NullPointerException, ")
				.contains("yc-applog.jsp?ts=2024-03-05T10-15-00&de=rb-web-1&fileName=server"));
		// the heap engine's problem, as text
		find(app, "Cache holds 80% of the heap");
		// The memory leak finding comes from the GC log and links to the GC page for this
		// incident.
		assertTrue(find(app, "suffering from memory leak").contains("href='yc-gc.jsp?ts=2024-03-05T10-15-00&de=rb-web-1'"));
		assertNotNull(result.getThreadResult());
		assertNotNull(result.getHeapResult().getSuperPowerResponse());
		assertEquals("shop", result.getMetaData().getAppName());

		// The device findings come from top, df and dmesg.
		List<String> device = texts(report.getDeviceProblemCountMap(), report.getDeviceWarningCountMap());
		find(device, "Disk usage is 92.0% on /");
		find(device, "Process Id:4321");
		find(device, "Kernel has killed a process due to lack of memory");
	}

	/**
	 * The rules hide a finding; an application's rules replace the global ones for it (the
	 * device findings of the incident's stored RCA file, of the application shop).
	 */
	@Test
	void discardRulesHideTheirFindings() throws Exception {
		MockHttpServletRequest request = incident("rb-web-2");
		// The global rules hide deadlock and Disk usage; the rules of shop hide deadlock and
		// KERNEL_WARNINGS.
		write(discardRules, "{\"globalSettings\":[{\"matchPattern\":\"deadlock\"},{\"matchPattern\":\"Disk usage\"}],"
				+ "\"appSettings\":[{\"appName\":\"shop\",\"patterns\":[{\"matchPattern\":\"deadlock\"},{\"matchPattern\":\"KERNEL_WARNINGS\"}]}]}");
		List<String> app = texts(ReportBuilder.process(request, new MockHttpServletResponse()).getRcaReport().getProblemCountMap());
		assertFalse(app.stream().anyMatch(text -> text.contains("deadlock")), app.toString());
		// The CPU finding matches no rule, so it stays.
		find(app, "thread is consuming high CPU");

		// The stored device findings are one danger statement and one warning.
		write(Paths.get(StoreMan.getInstance(request).computeStorageDir(request, Workflow.RCA) + "device-rca.txt"),
				"{\"dangerStatements\":[\"Disk usage is 92.0% on /. <a href='yc-df.jsp'>detail</a>\"],\"warningStatements\":[\"Kernel reported 1 warning.\"]}");
		AtomicInteger count = new AtomicInteger();
		// processMetaAndNotes gives the metadata naming the app shop, so shop's rules apply in
		// place of the global ones.
		String summary = RCAHTMLBuilder.buildDeviceSummary(request, ReportBuilder.processMetaAndNotes(request), count, DiscardRuleSettings.loadSettings());
		// Disk usage stays because shop's rules do not name it, while KERNEL_WARNINGS drops the
		// kernel warning.
		assertEquals("<li class= issue-error> <p>Disk usage is 92.0% on /. <a href='yc-df.jsp'>detail</a></p></li>", summary);
		// The counter ends at 1, one for each statement shown.
		assertEquals(1, count.get());
	}

	/** An incident of the device's top alone (no metadata): its time comes from its folder. */
	@Test
	void incidentWithoutMetadataTakesItsTimeFromItsFolder() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParameter("ts", "2024-03-05T10-15-00");
		request.setParameter("de", "rb-web-3");
		StoreMan storeMan = StoreMan.getInstance(request);
		Path dir = Paths.get(storeMan.computeStorageDir(request, Workflow.RCA).toString());
		Files.createDirectories(dir);
		Files.copy(Paths.get("src/test/resources/device/top.txt"), dir.resolve("top.txt"), StandardCopyOption.REPLACE_EXISTING);
		YCrashResult result = ReportBuilder.process(request, new MockHttpServletResponse());
		// Index 2 of the short months is March in the default locale; the time is the folder's
		// 10:15:00.
		assertEquals("10:15:00 " + new DateFormatSymbols().getShortMonths()[2] + "' 05", RCAHTMLBuilder.time(storeMan, result));
	}

	/** The application log item's texts name the errors and the log, as its header does. */
	@Test
	void applogItemTextsAreFilledIn() {
		ProblemCountDescription item = RCAReportItemFactoryYC.buildApplogItem(new ProblemPrinter(true), "yc-applog.jsp?de=d",
				"3 NullPointerException, ", "server", null, "shop");
		// The two spaces come from the trailing space of the errors text itself.
		assertEquals("Found 3 NullPointerException,  and more errors in server log. ", item.getDescription());
		assertEquals(item.getDescription(), item.getDetailedDescription());
	}

	/** Merged waiting threads keep one problem level per dump, beside its id and URL. */
	@Test
	void mergedWaitingThreadsKeepEachLevel() {
		UniqueWatingThreads waiting = new UniqueWatingThreads("threads wait in a.B.c", 5, 1, "u1", ProblemLevel.WARNING);
		waiting.merge(new UniqueWatingThreads("threads wait in a.B.c", 7, 2, "u2", ProblemLevel.SEVERE));
		// merge appends the second entry's dump id and level after the first's.
		assertEquals(List.of(1, 2), waiting.getThreadDumpIds());
		assertEquals(List.of(ProblemLevel.WARNING, ProblemLevel.SEVERE), waiting.getProblemLevels());
	}

	@SafeVarargs
	static List<String> texts(Map<?, List<ProblemCountDescription>>... maps) {
		List<String> texts = new ArrayList<>();
		for (Map<?, List<ProblemCountDescription>> map : maps) {
			map.values().forEach(list -> list.forEach(pcDesc -> texts.add(pcDesc.getHeaderDescription())));
		}
		return texts;
	}

	static String find(List<String> texts, String part) {
		// The message lists every text, so a failing check shows what the report held.
		return texts.stream().filter(text -> text.contains(part)).findFirst().orElseThrow(() -> new AssertionError(part + " not in " + texts));
	}

	static void write(Path file, String content) throws Exception {
		// Parent folders are created first, since the heap dump files sit in subfolders.
		Files.createDirectories(file.getParent());
		Files.writeString(file, content);
	}
}
