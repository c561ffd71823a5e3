/*
 * Posts thread dumps to FastThreadAPIServlet.doPost and reads back the JSON with Gson as
 * FastThreadJSONResponse. sixBlocked() copies worker-1's block three times into the test dump, so
 * six workers wait on cache-refresher's lock. It also sets the dump's timestamp, which lets dumps
 * be stacked into one body. The tests check the problems found in a single dump, the top-level
 * problems across two dumps, and the refusals for an empty body, for non-dump text, and past the
 * free report limit.
 */
package com.renvalor.fastthread.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.renvalor.fastthread.api.pojo.FastThreadJSONResponse;
import com.renvalor.framework.api.pojo.Problem;
import com.renvalor.framework.api.pojo.ProblemLevel;
import com.renvalor.framework.license.UserLimitPE;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * The thread dump API on the hand-written jstack dump, with three more workers waiting for the
 * lock cache-refresher holds.
 */
class FastThreadAPIServletTest {

	/**
	 * The dump taken at the time given, six workers BLOCKED behind cache-refresher.
	 */
	static String sixBlocked(String timestamp) throws Exception {
		String dump = new String(Files.readAllBytes(Paths.get("src/test/resources/threaddump/jstack-deadlock.txt")), StandardCharsets.UTF_8);
		// worker-1's block runs from its name line up to worker-2's name line.
		String worker = dump.substring(dump.indexOf("\"worker-1\""), dump.indexOf("\"worker-2\""));
		StringBuilder more = new StringBuilder();
		for (int i = 4; i <= 6; i++) {
			// The copies become worker-4 to worker-6, with nids 0x1a34 to 0x1a36.
			more.append(worker.replace("worker-1", "worker-" + i).replace("nid=0x1a31", "nid=0x1a3" + i));
		}
		// The copies go just before pool-1-thread-1, and the dump's timestamp is swapped for the
		// one given.
		return dump.replace("\"pool-1-thread-1\"", more + "\"pool-1-thread-1\"").replace("2024-03-05 10:30:05", timestamp);
	}

	/**
	 * Sharing a session across calls is what makes the free report limit count.
	 */
	static MockHttpServletResponse post(String body, MockHttpSession session) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/analyzeThreadDump");
		request.setSession(session);
		request.setContent(body.getBytes(StandardCharsets.UTF_8));
		MockHttpServletResponse response = new MockHttpServletResponse();
		new FastThreadAPIServlet().doPost(request, response);
		return response;
	}

	static Problem find(List<Problem> problems, String text) {
		// Returns the first problem whose description contains the text, or null.
		return problems.stream().filter(problem -> problem.getDescription().contains(text)).findFirst().orElse(null);
	}

	@Test
	void dumpIsAnsweredWithTheProblemsFoundInIt() throws Exception {
		MockHttpServletResponse response = post(sixBlocked("2024-03-05 10:30:05"), new MockHttpSession());
		assertEquals(200, response.getStatus());
		// read back as the incident report and the M3 servlet read it
		FastThreadJSONResponse answer = new Gson().fromJson(response.getContentAsString(), FastThreadJSONResponse.class);
		// A single dump gives no top-level problems; all its problems are in its own report.
		assertEquals(0, answer.getProblem().size());
		assertEquals(1, answer.getThreadDumpReport().size());
		List<Problem> problems = answer.getThreadDumpReport().get(0).getProblem();

		Problem deadlock = find(problems, "The application is suffering from deadlock");
		assertEquals(ProblemLevel.FATAL, deadlock.getLevel());
		assertEquals("Deadlock", deadlock.getTag());
		// the method is told as text, not as escaped markup
		Problem blocked = find(problems, "'cache-refresher' thread is stuck on line #55 of com.example.cache.Cache file in load() method.");
		assertEquals(ProblemLevel.WARNING, blocked.getLevel());
		// All six workers, the original three and the three copies, are counted as BLOCKED.
		assertTrue(blocked.getDescription().contains("<b>6 threads are</b> BLOCKED"));
		assertEquals("BLOCKED Threads", blocked.getTag());
		// top gave main 85% CPU: the description carries the dump's link for the incident report
		Problem cpu = find(problems, "<b>main</b> thread is consuming high CPU (85.0%).");
		assertEquals(ProblemLevel.SEVERE, cpu.getLevel());
		// The description links to the dump by dumpId 1.
		assertTrue(cpu.getDescription().contains("&dumpId=1&"));
		// Deadlock, BLOCKED threads and high CPU make exactly three problems.
		assertEquals(3, problems.size());
	}

	@Test
	void problemsAcrossSeveralDumpsAreAnsweredAtTheTop() throws Exception {
		// Two dumps ten seconds apart, with the later one first in the body.
		MockHttpServletResponse response = post(sixBlocked("2024-03-05 10:30:15") + sixBlocked("2024-03-05 10:30:05"), new MockHttpSession());
		FastThreadJSONResponse answer = new Gson().fromJson(response.getContentAsString(), FastThreadJSONResponse.class);
		assertEquals(2, answer.getThreadDumpReport().size());
		Problem stuck = find(answer.getProblem(), "threads are BLOCKED on line #20 of com.example.cache.Cache file in get() method.");
		// All six workers blocked in get() in both dumps give a SEVERE problem at the top level.
		assertTrue(stuck.getDescription().startsWith("6 "));
		assertEquals(ProblemLevel.SEVERE, stuck.getLevel());
		// cache-refresher on the same line of load() in both dumps is reported as looping.
		assertTrue(find(answer.getProblem(), "thread is looping on line #55 of com.example.cache.Cache file in load() method") != null);
	}

	@Test
	void emptyBodyOtherTextAndUsageLimitAreRefused() throws Exception {
		// An empty body is a 400 whose JSON error is NO_DUMP_POSTED.
		MockHttpServletResponse response = post("", new MockHttpSession());
		assertEquals(400, response.getStatus());
		assertEquals(FastThreadAPIServlet.NO_DUMP_POSTED, new JSONObject(response.getContentAsString()).getString("error"));

		String gcLog = new String(Files.readAllBytes(Paths.get("src/test/resources/gc/zgc-jdk17.log")), StandardCharsets.UTF_8);
		System.setProperty(UserLimitPE.FREE_REPORT_LIMIT, "1");
		try {
			MockHttpSession session = new MockHttpSession();
			// The GC log is refused as not being a thread dump, yet it still counts toward the
			// limit of 1.
			response = post(gcLog, session);
			assertEquals(400, response.getStatus());
			assertEquals(FastThreadAPIServlet.NOT_A_THREAD_DUMP, new JSONObject(response.getContentAsString()).getString("error"));
			// the refused log counted: the next analysis is past the limit
			response = post(sixBlocked("2024-03-05 10:30:05"), session);
			// The real dump comes next in the same session, so it is past the limit and gets 403.
			assertEquals(403, response.getStatus());
			assertTrue(new JSONObject(response.getContentAsString()).getString("error").contains("limit of 1 reports"));
		} finally {
			// Clearing the property in finally keeps the limit from reaching other tests.
			System.clearProperty(UserLimitPE.FREE_REPORT_LIMIT);
		}
	}
}
