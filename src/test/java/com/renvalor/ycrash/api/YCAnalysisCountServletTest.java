/*
 * Seeds the current month's tracker file of the org count-org with counter lines, calls the count
 * servlet's doGet, and checks the JSON it builds from them. The month comes from LocalDate.now, so
 * the file is written where the servlet reads at the time the test runs.
 */
package com.renvalor.ycrash.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.entity.Org;
import com.renvalor.ycrash.entity.YearMonth;
import com.renvalor.ycrash.storage.StoreMan;
import com.renvalor.ycrash.ui.DashboardCalendarServlet;

import java.time.LocalDate;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class YCAnalysisCountServletTest {

	@Test
	void countsThisMonthsAnalysesAgainstTheUnlicensedLimit() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/YCAnalysisCountServlet");
		request.setAttribute("org", new Org("count-org"));
		request.setParameter("duration", "0");
		LocalDate now = LocalDate.now();
		StoreMan storeMan = StoreMan.getInstance(request);
		// The path comes from the dashboard's own builder for this year and month, so the writer
		// and the servlet agree on where the tracker lives.
		storeMan.create(DashboardCalendarServlet.buildITPath(storeMan, new YearMonth(now.getYear(), now.getMonthValue()), request),
				Arrays.asList("IC=3", "JC=2", "DC=1", "GC=1", "TD=2"));
		MockHttpServletResponse response = new MockHttpServletResponse();

		new YCAnalysisCountServlet().doGet(request, response);

		JSONObject json = new JSONObject(response.getContentAsString());
		assertEquals(3, json.getInt("IC"));
		assertEquals(2, json.getInt("jvmCount"));
		// Only the tracker file is written, so both totals come back 0 while IC is 3, as the last
		// cell's "Used: 3 Total: 0" also shows.
		assertEquals(0, json.getInt("totalIC"));
		assertEquals(0, json.getInt("totalIncidents"));
		assertTrue(json.getBoolean("showFlashMsg"));
		// The message argument prints the whole rows when the ending does not match.
		assertTrue(json.getString("tableRows").endsWith("<td>1</td><td>2</td><td>0</td><td>0</td><td>2</td><td>Used: 3 Total: 0</td></tr>"),
				json.getString("tableRows"));
	}
}
