/*
 * Checks TagServlet behind CSRFTokenFilter. A valid POST stores the tags in the incident's notes
 * file and answers with tag HTML. A missing or wrong token gives an empty answer and writes
 * nothing, and tags with markup are refused.
 */
package com.renvalor.ycrash.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.entity.Org;
import com.renvalor.framework.servlet.CSRFTokenFilter;
import com.renvalor.util.SecurityUtil;
import com.renvalor.ycrash.entity.Workflow;
import com.renvalor.ycrash.storage.StoreMan;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

class TagServletTest {

	/** A request of the org's session, which was issued the token "t1", through the CSRF filter. */
	private static MockHttpServletResponse post(String org, String tags, String token) throws Exception {
		MockHttpSession session = new MockHttpSession();
		session.setAttribute("org", new Org(org));
		// The session's token is always "t1", so the request's token decides whether the filter
		// lets it through.
		session.setAttribute(SecurityUtil.CSRF_TOKEN, "t1");
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/TagServlet");
		request.setSession(session);
		request.setParameter("de", "web-1");
		request.setParameter("ts", "2026-03-05T10-15-30");
		request.setParameter("tags", tags);
		// A null token leaves out the parameter, to test a request that has none.
		if (token != null) {
			request.setParameter(SecurityUtil.CSRF_TOKEN, token);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The chain runs the CSRF filter first and the servlet last.
		new MockFilterChain(new TagServlet(), new CSRFTokenFilter()).doFilter(request, response);
		return response;
	}

	private static File notes(String org) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParameter("de", "web-1");
		request.setParameter("ts", "2026-03-05T10-15-30");
		// The storage folder path ends with a separator, so "notes.txt" is added directly.
		return new File(new StoreMan(new Org(org)).computeStorageDir(request, Workflow.RCA) + "notes.txt");
	}

	@Test
	void storesTagsInNotesAndAnswersTheirHtml() throws Exception {
		// Tags may be split by ";" or ",".
		MockHttpServletResponse response = post("tags-ok", "prod;db,slow", "t1");

		String html = response.getContentAsString();
		// The answer shows "prod" with a "1 more" note, and carries all three tags comma-joined in
		// data-report-id.
		assertTrue(html.contains(">prod</p>") && html.contains("1 more") && html.contains("data-report-id='prod,db,slow'"), html);
		// The tags are stored as one "tags=" line in the notes file; a StoreMan with a null org is
		// only used here to read that absolute path.
		assertTrue(new StoreMan((com.renvalor.entity.Org) null).read(notes("tags-ok").getPath()).contains("tags=prod,db,slow"));
	}

	@Test
	void refusesForgedRequestsAndInvalidTags() throws Exception {
		// Removes a notes file left by an earlier run, so the checks below see only what this test
		// writes.
		notes("tags-forged").delete();
		assertEquals("", post("tags-forged", "prod", null).getContentAsString());
		assertEquals("", post("tags-forged", "prod", "t2").getContentAsString());
		assertFalse(notes("tags-forged").exists());

		// Markup in the tags is refused with a message, and still no file is written.
		assertTrue(post("tags-forged", "<b>x</b>", "t1").getContentAsString().endsWith("Tag(s) are not valid"));
		assertFalse(notes("tags-forged").exists());
	}
}
