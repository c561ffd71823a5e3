/*
 * Finds a month's incident-tracker file for the request's org and merges a day-keyed map of
 * incidents into one list for the dashboard calendar.
 */
package com.renvalor.ycrash.ui;

import com.renvalor.util.CloudUtil;
import com.renvalor.ycrash.entity.Incident;
import com.renvalor.ycrash.entity.YearMonth;
import com.renvalor.ycrash.storage.StoreMan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

/**
 * The dashboard's incident calendar.
 */
public class DashboardCalendarServlet extends HttpServlet {
	public static final String INCIDENT_TRACKER = "incident-tracker.txt";

	/**
	 * The path of the month's incident-tracker file of the request's org.
	 */
	public static String buildITPath(StoreMan storeMan, YearMonth ym, HttpServletRequest request) {
		// Built through StoreMan.monthDir, so the file sits in the same OU/yyyy/MM folder as the
		// month's other files; a request with no org gets the default OU.
		return storeMan.monthDir(CloudUtil.getOrg(request), ym.getYear(), ym.getMonth()) + storeMan.separator()
				+ INCIDENT_TRACKER;
	}

	public static List<Incident> getAllIncidents(Map<String, List<Incident>> incidentsByDay) {
		// Incidents come out in the map's iteration order, grouped by day; the map is only read,
		// and an empty map gives an empty list.
		List<Incident> all = new ArrayList<>();
		for (List<Incident> incidents : incidentsByDay.values()) {
			all.addAll(incidents);
		}
		return all;
	}
}
