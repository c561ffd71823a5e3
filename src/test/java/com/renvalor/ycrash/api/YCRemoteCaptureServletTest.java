/*
 * Drives the remote-capture servlet against a local HTTP server that answers on /action with a
 * report URL built from the key and the first action it was sent, so the result shows what the
 * servlet forwarded. The server and the whitelist property are set up once for the class and
 * undone after all tests. The capture helper builds a session holding the org acme and the CSRF
 * token t1, so a header of t1 passes and any other value counts as forged.
 */
package com.renvalor.ycrash.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvalor.entity.Org;
import com.renvalor.util.SecurityUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

class YCRemoteCaptureServletTest {
	private static HttpServer agent;

	/** An agent whose report URL echoes the key and the action it was sent. */
	@BeforeAll
	static void startAgent() throws Exception {
		// Port 0 lets the system pick a free port; tests read it back from getAddress.
		agent = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		agent.createContext("/action", exchange -> {
			JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// For the first test this gives acme@k1|capture shop: the key joins the org and the
			// apiKey with @, and the action is capture followed by the token.
			String url = "http://dashboard/report?" + body.getString("key") + "|" + body.getJSONArray("actions").getString(0);
			byte[] answer = new JSONObject().put("Code", 0).put("DashboardReportURLs", new String[] { url }).toString()
					.getBytes(StandardCharsets.UTF_8);
			// The length must be sent before the body is written.
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		agent.start();
		// The property is JVM-wide, so stopAgent clears it.
		System.setProperty("whitelist", "localhost");
	}

	@AfterAll
	static void stopAgent() {
		agent.stop(0);
		System.clearProperty("whitelist");
	}

	private static JSONObject capture(String host, String port, String csrfToken) throws Exception {
		MockHttpSession session = new MockHttpSession();
		session.setAttribute("org", new Org("acme"));
		session.setAttribute(SecurityUtil.CSRF_TOKEN, "t1");
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/YCRemoteCaptureServlet");
		request.setSession(session);
		request.addHeader(SecurityUtil.CSRF_TOKEN, csrfToken);
		request.setParameter("host", host);
		request.setParameter("port", port);
		request.setParameter("protocol", "http");
		request.setParameter("token", "shop");
		request.setParameter("apiKey", "k1");
		MockHttpServletResponse response = new MockHttpServletResponse();
		new YCRemoteCaptureServlet().doPost(request, response);
		return new JSONObject(response.getContentAsString());
	}

	@Test
	void returnsTheAgentsReportUrl() throws Exception {
		JSONObject answer = capture("localhost", String.valueOf(agent.getAddress().getPort()), "t1");
		assertEquals(true, answer.getBoolean("status"));
		assertEquals("http://dashboard/report?acme@k1|capture shop", answer.getString("results"));
	}

	@Test
	void refusesACallWithoutPort() throws Exception {
		JSONObject answer = capture("localhost", null, "t1");
		assertEquals(false, answer.getBoolean("status"));
		assertEquals("Port is not valid", answer.getString("message"));
	}

	/** Without the strict checks, the whitelist and the CSRF token still hold. */
	@Test
	void refusesAHostNotWhitelistedOrAForgedCallWithoutTightSecure() throws Exception {
		String port = String.valueOf(agent.getAddress().getPort());
		// The numeric loopback address reaches the same host, but it is not the text localhost
		// that is on the whitelist.
		String host = InetAddress.getLoopbackAddress().getHostAddress();
		System.setProperty("tight.secure", "false");
		try {
			JSONObject answer = capture(host, port, "t1");
			assertEquals(false, answer.getBoolean("status"));
			assertEquals("Sorry! You've not whitelisted Host/IP: " + host, answer.getString("message"));
			// The header value other does not match the session's t1.
			assertEquals(false, capture("localhost", port, "other").getBoolean("status"));
		} finally {
			System.clearProperty("tight.secure");
		}
	}
}
