/*
 * Checks that MyPatternLSDAO stores a stack pattern once per name and updates only a name already
 * stored. Each test starts from an empty store because the org's storage file is deleted before
 * it.
 */
package com.renvalor.ycrash.dao.mypattern;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvalor.entity.Org;
import com.renvalor.fastthread.entity.StackPattern;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class MyPatternLSDAOTest {
	private final MyPatternLSDAO dao = new MyPatternLSDAO();
	private final MockHttpServletRequest request = new MockHttpServletRequest();

	@BeforeEach
	void emptyStore() {
		request.getSession().setAttribute("org", new Org("pattern-dao"));
		// File.delete just returns false when there is nothing to delete.
		new File(dao.getStoragePath(request)).delete();
	}

	@Test
	void insertsANameOnce() {
		assertEquals(1, dao.insert("db", "at a.B.read\n", request));
		// A second insert with the same name returns 0 and keeps the first lines; the trailing
		// newline leaves no empty line.
		assertEquals(0, dao.insert("db", "at other\n", request));
		assertEquals(Arrays.asList("at a.B.read"), dao.stackPatterns(request).get(0).getStackLines());
	}

	@Test
	void updatesAStoredPatternOnly() {
		dao.insert("db", "at a.B.read\n", request);
		dao.insert("sleep", "at java.lang.Thread.sleep\n", request);

		assertEquals(0, dao.update("missing", "x", "at x\n", request));
		assertEquals(1, dao.update("db", "db-write", "at a.B.write\nat a.B.flush\n", request));

		List<StackPattern> patterns = dao.stackPatterns(request);
		assertEquals(2, patterns.size());
		// The renamed pattern keeps its place, before sleep.
		assertEquals("db-write", patterns.get(0).getName());
		assertEquals(Arrays.asList("at a.B.write", "at a.B.flush"), patterns.get(0).getStackLines());
		assertEquals("sleep", patterns.get(1).getName());
	}
}
