/*
 * Drives the pattern servlet through POST calls that share one mock session, checking that a
 * user's stack patterns are saved, listed as JSON and deleted. The org in the session decides
 * which storage file the DAO uses.
 */
package com.renvalor.fastthread.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvalor.entity.Org;
import com.renvalor.ycrash.dao.mypattern.MyPatternLSDAO;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

class FTMyPatternServletTest {
	private final MockHttpSession session = new MockHttpSession();

	/**
	 * Takes parameters as name/value pairs, so the array needs an even length. Each call builds a
	 * fresh request on the shared session and returns the response body.
	 */
	private String call(String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/FTMyPatternServlet");
		request.setSession(session);
		for (int i = 0; i < params.length; i += 2) {
			request.setParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		new FTMyPatternServlet().doPost(request, response);
		return response.getContentAsString();
	}

	@Test
	void insertsListsAndDeletesPatterns() throws Exception {
		session.setAttribute("org", new Org("pattern-servlet"));
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setSession(session);
		// Deletes the storage file left by an earlier run, so the later list holds only the
		// pattern saved here.
		new File(new MyPatternLSDAO().getStoragePath(request)).delete();

		assertEquals("{\"status\":true,\"message\":\"Pattern saved\"}",
				call("action", "insert", "name", "db", "stackLines", "  at a.B.read\r\n\tat a.C.run  "));
		assertEquals("{\"status\":false,\"message\":\"Pattern name is not valid\"}",
				call("action", "insert", "name", "<b>", "stackLines", "at x"));
		assertEquals("[{\"name\":\"db\",\"stackLines\":[\"at a.B.read\",\"at a.C.run\"]}]", call("action", "list"));
		assertEquals("{\"status\":true,\"message\":\"Pattern deleted\"}", call("action", "delete", "name", "db"));
		assertEquals("[]", call("action", "list"));
	}
}
