package com.renvalor.framework.license;

import com.renvalor.diamondgc.entity.ReportType;
import com.renvalor.entity.User;
import com.renvalor.util.App;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;

/**
 * The free edition's usage limit: each user (or, without sign-in, each session) may create a
 * limited number of new reports per app. The limit is the setting free.report.limit (default 10);
 * it is always finite.
 */
public class UserLimitPE {
	public static final String FREE_REPORT_LIMIT = "free.report.limit";
	public static final int DEFAULT_LIMIT = 10;

	private static final Map<String, AtomicInteger> s_counts = new ConcurrentHashMap<>();

	/**
	 * Counts a new report and returns true while the count is within the limit; throws with the
	 * message shown to the user past it. Re-opened reports are not counted.
	 */
	public static boolean accept(HttpServletRequest request, App app, ReportType reportType, boolean isNewReport) throws IllegalAccessException {
		if (!isNewReport) {
			return true;
		}
		User user = (User) request.getSession().getAttribute("user");
		String key = (user != null ? user.getUserId() : request.getSession().getId()) + "-" + app;
		int count = s_counts.computeIfAbsent(key, k -> new AtomicInteger()).incrementAndGet();
		if (count > limit()) {
			throw new IllegalAccessException("You have reached the free edition's limit of " + limit() + " reports. Please subscribe to analyse more files.");
		}
		return true;
	}

	private static int limit() {
		try {
			int limit = Integer.parseInt(System.getProperty(FREE_REPORT_LIMIT, String.valueOf(DEFAULT_LIMIT)).trim());
			return limit > 0 ? limit : DEFAULT_LIMIT;
		} catch (NumberFormatException e) {
			return DEFAULT_LIMIT;
		}
	}
}
