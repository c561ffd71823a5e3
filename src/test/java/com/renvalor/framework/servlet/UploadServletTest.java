/*
 * End-to-end tests of the upload servlet and the handlers it passes files on to, run with the real
 * analyses against sample files. Each upload builds a multipart POST on a mock session. The
 * response body names the page to open, and results or error messages land in session attributes
 * that the assertions read back. Tests that set a system property clear it in finally, so a failed
 * assertion does not leak the setting into later tests. The cases cover GC logs, thread dumps,
 * crash logs, compressed uploads, the free report limit, heap dumps and the limit on hand-offs.
 */
package com.renvalor.framework.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.diamondgc.entity.GCProblemType;
import com.renvalor.diamondgc.reporter.HTMLBuilders;
import com.renvalor.fastthread.entity.AnalysisResult;
import com.renvalor.fastthread.entity.MultiDumpAnalysisResult;
import com.renvalor.framework.license.UserLimitPE;
import com.renvalor.heaphero.entity.HDAnalysisResult;
import com.renvalor.heaphero.entity.HDMetaData;
import com.renvalor.heaphero.entity.web.WebResponse;
import com.renvalor.util.FileUtil;
import com.renvalor.util.UserErrorUtil;
import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockPart;

/**
 * Uploads through the upload servlet and CrossOverServlet's handlers, with the real analyses.
 */
class UploadServletTest {

	static final String GC_LOG = "src/test/resources/gc/zgc-jdk17.log";
	static final String DUMP = "src/test/resources/threaddump/jstack-deadlock.txt";
	static final String HS_ERR = "src/test/resources/hserrpid/hs_err_pid4242.log";

	/**
	 * The ts parameter becomes part of the session keys that results are stored under. Tests use
	 * distinct ts values so that uploads in one session do not overwrite each other.
	 */
	static MockHttpServletRequest request(MockHttpSession session, String ts) {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/upload");
		request.setSession(session);
		request.setContentType("multipart/form-data; boundary=b");
		request.setParameter("ts", ts);
		return request;
	}

	/**
	 * Each path becomes a "file" part named by its file name. With no paths the request carries no
	 * file part, which the servlet answers with NO_FILE.
	 */
	static MockHttpServletResponse upload(MockHttpServletRequest request, String... files) throws Exception {
		for (String file : files) {
			request.addPart(new MockPart("file", Paths.get(file).getFileName().toString(), Files.readAllBytes(Paths.get(file))));
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		new UploadServlet().doPost(request, response);
		return response;
	}

	/**
	 * Adds in-memory bytes under a chosen file name, then calls the varargs upload with no paths
	 * so that only this part is sent.
	 */
	static MockHttpServletResponse upload(MockHttpServletRequest request, String fileName, byte[] content) throws Exception {
		request.addPart(new MockPart("file", fileName, content));
		return upload(request);
	}

	static Object errorMessage(MockHttpSession session) {
		return session.getAttribute(UserErrorUtil.ERROR_MESSAGE);
	}

	@Test
	void gcLogOpensTheGCReportAndIsKeptAsAnIncidentWhereIncidentsAreKept() throws Exception {
		// The incident directory is built from the ts date (2019/07/01), the "de" host (web-1) and
		// the ts time (10-00-00). The tracker sits at month level. Both are removed first so the
		// checks see only this run's files.
		File incident = new File(FileUtil.dataRoot(), "storage/default/2019/07/01/web-1/10-00-00");
		File tracker = new File(FileUtil.dataRoot(), "storage/default/2019/07/incident-tracker.txt");
		FileUtils.deleteDirectory(incident);
		tracker.delete();
		MockHttpSession session = new MockHttpSession();
		MockHttpServletRequest request = request(session, "2019-07-01T10-00-00");
		request.setParameter("de", "web-1");
		// With yc.deployment set to true, this upload is expected to write the incident files
		// checked below.
		System.setProperty("yc.deployment", "true");
		try {
			assertEquals("./diamondgc-report.jsp", upload(request, GC_LOG).getContentAsString());
		} finally {
			System.clearProperty("yc.deployment");
		}
		// The GC report's builders are stored in the session under HTML_BUILDERS. The sample ZGC
		// log must yield both a memory leak and an allocation stall.
		HTMLBuilders hbs = (HTMLBuilders) session.getAttribute(HTMLBuilders.HTML_BUILDERS);
		assertTrue(hbs.gcProblems.contains(GCProblemType.MEMORY_LEAK) && hbs.gcProblems.contains(GCProblemType.ALLOCATION_STALL));
		assertTrue(session.getAttribute("diamondGCAnalysisResult") != null);

		// The incident: the GC API's JSON on the first line, the metadata, the tags and the count.
		assertTrue(Files.readAllLines(new File(incident, "gc.json").toPath()).get(0).contains("\"gcKPI\""));
		assertTrue(Files.readAllLines(new File(incident, "metadata.txt").toPath()).contains("hostName=web-1"));
		assertTrue(Files.readAllLines(new File(incident, "notes.txt").toPath()).contains("tags=zgc-jdk17.log,web upload"));
		// After one upload into the cleared month, the tracker counts one incident and one GC
		// incident.
		assertEquals(List.of("IC=1", "GC=1"), Files.readAllLines(tracker.toPath()));
	}

	@Test
	void oneDumpOpensItsReportAndTwoDumpsTheComparison() throws Exception {
		MockHttpSession session = new MockHttpSession();
		MockHttpServletRequest request = request(session, "2019-07-02T10-00-00");
		request.setParameter("de", "web-1");
		System.setProperty("yc.deployment", "true");
		try {
			// A single dump redirects to its report with dumpId 1 and the ts. The result is stored
			// under ts + "-fastThreadAnalysisResult1".
			assertEquals("./ft-thread-report.jsp?dumpId=1&ts=2019-07-02T10-00-00", upload(request, DUMP).getContentAsString());
		} finally {
			System.clearProperty("yc.deployment");
		}
		AnalysisResult result = (AnalysisResult) session.getAttribute("2019-07-02T10-00-00-fastThreadAnalysisResult1");
		assertTrue(result.getHtmlContent().getContent().contains("<h3>Deadlocks</h3>"));
		// The incident holds the thread dump API's JSON.
		File td = new File(FileUtil.dataRoot(), "storage/default/2019/07/02/web-1/10-00-00/td.json");
		assertTrue(Files.readAllLines(td.toPath()).get(0).contains("\"tag\":\"Deadlock\""));

		// Two files in one upload go to the comparison, stored under ts +
		// "-ComparativeAnalysisResult".
		assertEquals("./ft-comparative-report.jsp?ts=t2", upload(request(session, "t2"), DUMP, DUMP).getContentAsString());
		MultiDumpAnalysisResult comparison = (MultiDumpAnalysisResult) session.getAttribute("t2-ComparativeAnalysisResult");
		assertEquals(2, comparison.getAnalysisResults().size());
	}

	@Test
	void textIsHandedOnByItsKind() throws Exception {
		MockHttpSession session = new MockHttpSession();
		// The GC log handler hands the crash log on.
		assertEquals("./hs-report.jsp", upload(request(session, "t1"), HS_ERR).getContentAsString());
		assertTrue(session.getAttribute("hsErrPidAnalysisResult") != null);

		// A POM is neither a GC log nor any other known kind, so the upload ends on the error page
		// with the GC log message.
		assertEquals("./error.jsp", upload(request(session, "t2"), "pom.xml").getContentAsString());
		assertEquals("GC Log format not recognized. Please check whether you uploaded right GC log file.", errorMessage(session));

		assertEquals("./error.jsp", upload(request(session, "t3")).getContentAsString());
		assertEquals(UploadServlet.NO_FILE, errorMessage(session));
	}

	@Test
	void compressedUploadsAreReadAsTheFilesTheyHold() throws Exception {
		MockHttpSession session = new MockHttpSession();
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
			out.write(Files.readAllBytes(Paths.get(GC_LOG)));
		}
		// A gzip holding the GC log is read as that log.
		assertEquals("./diamondgc-report.jsp", upload(request(session, "t1"), "gc.log.gz", gz.toByteArray()).getContentAsString());

		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			for (String name : List.of("dumps/a.txt", "dumps/b.txt")) {
				out.putNextEntry(new ZipEntry(name));
				out.write(Files.readAllBytes(Paths.get(DUMP)));
			}
		}
		// A zip with two dump entries leads to the comparison, just as two separately uploaded
		// dumps do.
		assertEquals("./ft-comparative-report.jsp?ts=t2", upload(request(session, "t2"), "dumps.zip", zip.toByteArray()).getContentAsString());

		// a format not read here goes to the GC log handler, not to the heap dump path
		assertEquals("./error.jsp", upload(request(session, "t3"), "dumps.7z", new byte[] { '7', 'z', (byte) 0xBC, (byte) 0xAF, 0x27, 0x1C, 0 })
				.getContentAsString());
		assertTrue(errorMessage(session).toString().contains("We only support .zip, .gz, .xz"));
	}

	@Test
	void pastTheUsageLimitTheLimitsMessageShows() throws Exception {
		MockHttpSession session = new MockHttpSession();
		// With a limit of 1, the first report is allowed and the second is refused.
		System.setProperty(UserLimitPE.FREE_REPORT_LIMIT, "1");
		try {
			assertEquals("./diamondgc-report.jsp", upload(request(session, "t1"), GC_LOG).getContentAsString());
			assertEquals("./error.jsp", upload(request(session, "t2"), GC_LOG).getContentAsString());
		} finally {
			System.clearProperty(UserLimitPE.FREE_REPORT_LIMIT);
		}
		assertTrue(errorMessage(session).toString().startsWith("You have reached the free edition's limit of 1 reports."));
	}

	@Test
	void heapDumpsOpenTheHeapReports(@TempDir Path dir) throws Exception {
		Path dump = dir.resolve("heap.hprof");
		// Dumps this test JVM's own heap to a temporary file, so that a real hprof file exists to
		// upload.
		ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(dump.toString(), true);
		MockHttpSession session = new MockHttpSession();
		// An upload through the servlet opens the heap-report2_0 page with a WebResponse. Calling
		// doProcessHeapDump directly opens heap-report with an HDAnalysisResult.
		assertEquals("./heap-report2_0.jsp", upload(request(session, "t1"), dump.toString()).getContentAsString());
		assertTrue(((WebResponse) session.getAttribute("hdJsonResponse")).getTotalObjectCount() > 0);

		MockHttpServletResponse response = new MockHttpServletResponse();
		new UploadServlet().doProcessHeapDump(request(session, "t2"), response, dump.toString(), "heap.hprof");
		assertEquals("./heap-report.jsp", response.getContentAsString());
		assertTrue(((HDAnalysisResult) session.getAttribute("hdAnalysisResult")).getTotalClassCount() > 0);
	}

	@Test
	void theEleventhHandOffIsRefused() throws Exception {
		MockHttpSession session = new MockHttpSession();
		MockHttpServletRequest request = request(session, "t1");
		// The counter already stands at MAX_LOOP, so one more hand-off is over the limit and the
		// handler refuses it.
		request.setAttribute(CrossOverServlet.LOOP_COUNTER, new AtomicInteger(CrossOverServlet.MAX_LOOP));
		MockHttpServletResponse response = new MockHttpServletResponse();
		new UploadServlet().doProcessGCeasy(request, response, GC_LOG, "gc.log", Files.readAllLines(Paths.get(GC_LOG), StandardCharsets.UTF_8),
				true, null, null);
		assertEquals("./error.jsp", response.getContentAsString());
		assertEquals("File not recognized. Please check whether you uploaded right file.", errorMessage(session));
	}

	@Test
	void aTextFileOnTheHeapPathGoesToTheThreadDumpHandler() throws Exception {
		MockHttpSession session = new MockHttpSession();
		HDMetaData metaData = new HDMetaData();
		metaData.setLocalFilePath(DUMP);
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Given a text dump, the heap path passes it to the thread dump handler. The result is
		// stored under t1 with dump id 1.
		new UploadServlet().doProcessHeapDump2_0(request(session, "t1"), response, metaData);
		assertEquals("./ft-thread-report.jsp?dumpId=1&ts=t1", response.getContentAsString());
		assertTrue(session.getAttribute("t1-fastThreadAnalysisResult1") != null);
	}
}
