/*
 * Posts request bodies straight to GCAPIServlet.doPost and checks the status and body. The first
 * test checks the KPI, heap size, cause and tag fields in the JSON answer, then the XML answer to
 * an Accept header. The other tests check the 400 errors for an empty body or non-GC text, and the
 * 403 once the free report limit is spent in one session.
 */
package com.renvalor.diamondgc.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.framework.license.UserLimitPE;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * The GC log API on a JDK 17 ZGC log of five cycles whose heap fills up, ending in an allocation
 * stall.
 */
class GCAPIServletTest {

	/**
	 * Each call gets its own fresh session, so usage counted by the servlet does not carry between
	 * calls.
	 */
	private static MockHttpServletResponse post(byte[] body, String accept) throws Exception {
		return post(body, accept, new MockHttpSession());
	}

	private static MockHttpServletResponse post(byte[] body, String accept, MockHttpSession session) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/analyzeGC");
		request.setSession(session);
		request.setContent(body);
		// With no Accept header the servlet answers in JSON, as the first test reads it.
		if (accept != null) {
			request.addHeader("Accept", accept);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		// A new servlet for each request, called directly without a container.
		new GCAPIServlet().doPost(request, response);
		return response;
	}

	@Test
	void zgcLogIsAnsweredInJSONOrXML() throws Exception {
		byte[] log = Files.readAllBytes(Paths.get("src/test/resources/gc/zgc-jdk17.log"));
		MockHttpServletResponse response = post(log, null);
		assertEquals(200, response.getStatus());
		JSONObject json = new JSONObject(response.getContentAsString());
		// Three pauses a cycle, the longest 0.1 ms; the heap is 256M and was used up to 252M.
		assertEquals(0.1, json.getJSONObject("gcKPI").getDouble("maxPauseTime"), 1e-6);
		// Sizes come back as text, such as "256 mb".
		assertEquals("256 mb", json.getJSONObject("jvmHeapSize").getJSONObject("total").getString("allocatedSize"));
		assertEquals("252 mb", json.getJSONObject("jvmHeapSize").getJSONObject("total").getString("peakSize"));
		// 24M before the first GC, then 150M + 112M + 28M + 27M between the GCs.
		assertEquals("341 mb", json.getJSONObject("gcStatistics").getString("totalCreatedBytes"));
		// The second entry of the causes array has a count of 2.
		assertEquals(2, json.getJSONArray("gcCauses").getJSONObject(1).getInt("count"));
		assertTrue(json.getBoolean("isProblem"));
		assertEquals("Memory Leak", json.getJSONArray("fatalTags").getString(0));
		assertEquals("Allocation Stall", json.getJSONArray("problemTags").getString(0));

		// The same log sent with an XML Accept header gets an XML body whose root is
		// gceasyResponse.
		response = post(log, "application/xml");
		assertEquals(200, response.getStatus());
		assertTrue(response.getContentType().startsWith("application/xml"));
		assertTrue(response.getContentAsString().startsWith("<gceasyResponse>"));
		assertTrue(response.getContentAsString().contains("<allocatedSize>256 mb</allocatedSize>"));
	}

	@Test
	void emptyBodyOrOtherTextGetsAnError() throws Exception {
		// An empty body is a 400 whose JSON error is NO_GC_LOG_POSTED.
		MockHttpServletResponse response = post(new byte[0], null);
		assertEquals(400, response.getStatus());
		assertEquals(GCAPIServlet.NO_GC_LOG_POSTED, new JSONObject(response.getContentAsString()).getString("error"));

		// A thread dump header is not a GC log. With Accept text/xml the 400 error comes wrapped
		// in the same XML root.
		response = post("Full thread dump OpenJDK 64-Bit Server VM (17.0.9+9 mixed mode):\n".getBytes(), "text/xml");
		assertEquals(400, response.getStatus());
		assertEquals("<gceasyResponse><error>" + GCAPIServlet.NOT_A_GC_LOG + "</error></gceasyResponse>", response.getContentAsString());
	}

	@Test
	void pastTheFreeEditionsLimitTheAnalysisIsRefused() throws Exception {
		byte[] log = Files.readAllBytes(Paths.get("src/test/resources/gc/zgc-jdk17.log"));
		// Both posts share one session, so the second one is counted against the limit.
		MockHttpSession session = new MockHttpSession();
		// The limit is read from a system property; setting it to 1 allows only one report.
		System.setProperty(UserLimitPE.FREE_REPORT_LIMIT, "1");
		try {
			assertEquals(200, post(log, null, session).getStatus());
			MockHttpServletResponse response = post(log, null, session);
			assertEquals(403, response.getStatus());
			assertTrue(new JSONObject(response.getContentAsString()).getString("error").contains("limit of 1 reports"));
		} finally {
			// Clearing the property in finally keeps the limit of 1 from reaching other tests.
			System.clearProperty(UserLimitPE.FREE_REPORT_LIMIT);
		}
	}
}
