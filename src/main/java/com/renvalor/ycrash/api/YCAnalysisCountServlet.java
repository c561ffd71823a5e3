package com.renvalor.ycrash.api;

import com.renvalor.entity.Org;
import com.renvalor.framework.servlet.LLCFilter;
import com.renvalor.util.CloudUtil;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.StringUtil;
import com.renvalor.ycrash.entity.Incident;
import com.renvalor.ycrash.entity.YearMonth;
import com.renvalor.ycrash.orchestrator.DashboardCalendarBuilder;
import com.renvalor.ycrash.orchestrator.delete.DeleteIncidentMan;
import com.renvalor.ycrash.storage.StoreMan;
import com.renvalor.ycrash.ui.DashboardCalendarServlet;
import com.renvalor.ycrash.util.IncidentTracker;

import java.io.IOException;
import java.time.LocalDate;
import java.time.Period;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * Servlet to determine the total analysis count based on the selected duration
 */
public class YCAnalysisCountServlet extends HttpServlet {
	private static final Logger s_logger = LogManager.getLogger(YCAnalysisCountServlet.class);

	public static final String DURATION = "duration";

	public static final String YC_INCIDENT_TRACKER_PAGE = "To learn your usage,<a class=\"hyperlink underline\" href=\"yc-incident-tracker.jsp\" target='_blank'>click here</a>.";
	public static final String FULLY_UTILIZED_MESSAGE = "Your analysis count exceeded this month's limit. To learn your usage,<a class=\"hyperlink underline\" href=\"yc-incident-tracker.jsp\" target='_blank'>click here</a>. Please reach out to <a class=\"hyperlink underline\" href=\"mailto:team@vendor.example\">team@vendor.example</a> to increase the limit.";
	public static final String EIGHTY_PERCENT_UTILIZED_MESSAGE = "80% of the analysis consumed. To learn your usage,<a class=\"hyperlink underline\" href=\"yc-incident-tracker.jsp\" target='_blank'>click here</a>. To renew please contact <a class=\"hyperlink underline\" href=\"mailto:team@vendor.example\">team@vendor.example</a>.";
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		doProcess(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		doProcess(request, response);
	}

	public void doProcess(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		try {
			//  Extract the duration from the request parameters and parse it as an integer.
			int duration = Integer.parseInt(request.getParameter(DURATION));
			// Initialize 'IC' as an AtomicInteger with a value of -1
			AtomicInteger IC = new AtomicInteger(-1);
			// Get the current date (endDate)
			LocalDate endDate = LocalDate.now();
			// Get the start date of the application's existence (appStartDate) using DeleteIncidentMan.startDate()
			LocalDate appStartDate = DeleteIncidentMan.startDate(CloudUtil.getOrg(request), StoreMan.getInstance(request));
			// Calculate the period between the appStartDate and endDate using Period.between()
			Period period = Period.between(appStartDate, endDate);
			// Calculate the month difference between the appStartDate and endDate using the period's getMonths() and getYears() methods
			int monthDifference = period.getYears() * 12 + period.getMonths();
			// Determine the 'startDate' based on the duration and month difference.
			// If the duration is not zero and the month difference is greater than or equal to the duration, then startDate is calculated by subtracting the duration months from the endDate.
			// Otherwise, startDate is set to the start date of the application's existence using DeleteIncidentMan.startDate()
			// Either way it is the first of its month, so each month's key is its first day.
			LocalDate startDate = (duration!=0 && monthDifference>=duration? endDate.minusMonths(duration) :  DeleteIncidentMan.startDate(CloudUtil.getOrg(request), StoreMan.getInstance(request))).withDayOfMonth(1);

			// Calculate the actual period between the startDate and endDate.
			Period actualPeriod = Period.between(startDate, endDate);
			// Calculate the month difference between the startDate and endDate using the actualPeriod's getMonths() and getYears() methods
			int monthsDifference= actualPeriod.getYears() * 12 + actualPeriod.getMonths();
			// Create a HashMap called analysisCount to store the analysis count
			Map<LocalDate, IncidentTracker> analysisCount = new HashMap<>();		
			//Variable Initialization
			int interval = 0;
			//Looping over duration to get the Analysis count 
			while(interval <= monthsDifference) {
			    analysisCount.put(startDate, IncidentTracker.getIC(request, DashboardCalendarServlet.buildITPath(StoreMan.getInstance(request), new YearMonth(startDate.getYear(), startDate.getMonthValue()), request)));
			    startDate = startDate.plusMonths(1);
			    interval++;
			}
			// Sort the analysisCount map entries in descending order based on the keys.
			// The results are collected into a new LinkedHashMap to preserve the insertion order.
			Map<LocalDate, IncidentTracker> sortedMap = analysisCount.entrySet().stream()
			        .sorted(Collections.reverseOrder(Map.Entry.comparingByKey()))
			        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, 
			                (e1, e2) -> e1, LinkedHashMap::new));
			// Calling a method DashboardCalendarBuilder.process() and assigning the returned value to map
			Map<String, List<com.renvalor.ycrash.entity.Incident>> map = DashboardCalendarBuilder.process(CloudUtil.getOrg(request), null, new YearMonth(endDate.getYear(), endDate.getMonthValue()), "", "calendar");
			//fetching the data associated with a specific date from the 'sortedMap' using sortedMap.get(...)
			IncidentTracker it = sortedMap.get(LocalDate.of(endDate.getYear(), endDate.getMonthValue(), 1));
			// Retrieve the list of incidents from the map using DashboardCalendarServlet.getAllIncidents()
			List<Incident> allIncidents = DashboardCalendarServlet.getAllIncidents(map);

 			JSONObject json = new JSONObject();			 
			json.put("status", true);
			// buildTableRows must run before totalIC and the percentage are read. It is the only
			// place IC is handed to LLCFilter.findICAndAC, and until then IC holds -1, which this
			// class treats as unlimited.
			json.put("tableRows", buildTableRows(request,sortedMap, IC));
			json.put("jvmCount", it.getJC());
			json.put("sysCount", it.getDC());
			json.put("IC", it.getIC());
			json.put("totalIC", IC.get());
			json.put("totalIncidents", allIncidents.size());
			// Example: 40 used of 50 gives 80.0, which turns on both the flash message and the 80%
			// alert. With a total of -1 the result is negative, so no alert shows. A total of 0
			// gives Infinity or NaN rather than an exception.
			double usagePercentage = ((double)it.getIC()/IC.get()) * 100;
			json.put("progressBar", buildProgressBar(it.getIC(), IC.get(), usagePercentage));
			json.put("showFlashMsg", (usagePercentage >= 80.0 ? true : false));
			json.put("alertMessage", buildAlertMessage(usagePercentage));

			response.setContentType("application/json");
			response.getWriter().write(json.toString());
		} catch (Exception e) {
			s_logger.error("Failed to get the analysis count: " + ExceptionUtil.getDetails(e));
			response.setStatus(e instanceof NumberFormatException ? HttpServletResponse.SC_BAD_REQUEST : HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.setContentType("application/json");
			response.getWriter().write(new JSONObject().put("status", false).put("message", "Failed to get the analysis count").toString());
		}

	}

	public static String buildAlertMessage(double usagePercentage) {
		StringBuilder str = new StringBuilder();
		if (usagePercentage >= 100) {
			str.append(FULLY_UTILIZED_MESSAGE);
		} else if (usagePercentage >= 80) {
			str.append(EIGHTY_PERCENT_UTILIZED_MESSAGE);
		}
		return str.toString();
	}

	public String buildProgressBar(int IC, int totalIC, double usagePercentage) {
		StringBuilder str = new StringBuilder();
		// Width is capped at 100% when usage overshoots or the total is negative, meaning
		// unlimited.
		str.append("<div class=\"team1\" style=\"width: " + ((usagePercentage > 100 || totalIC < 0) ? 100 : usagePercentage) + "%\">")
		.append("<span class=\"tooltip_new\">")
		.append("<p>&nbsp;</p>")
		.append("<span class=\"tooltiptext\">" + ((totalIC < 0) ? "Unlimited analysis available" : IC) + "</span>")
		.append("</span>")
		.append("</div>");

		return str.toString();
	}

	public String buildTableRows(HttpServletRequest request, Map<LocalDate, IncidentTracker> analysisCount, AtomicInteger IC) {
		StringBuilder str = new StringBuilder();
		if(!analysisCount.isEmpty()) {
		 
			AtomicInteger AC = new AtomicInteger(-1);
			// IC and AC are passed as holders, and whatever findICAndAC leaves in IC is what
			// doProcess reports as totalIC. When the map is empty this call is skipped and IC
			// stays -1.
			LLCFilter.findICAndAC(request, IC, AC);
			for(Map.Entry<LocalDate, IncidentTracker> ac : analysisCount.entrySet()){
				IncidentTracker incTracker = ac.getValue();
				str.append("<tr>")
				.append("<td>")
				.append(buildYearMonth(ac.getKey()))
				.append("</td>")
				.append("<td>")
				.append(incTracker.getGC())
				.append("</td>")
				.append("<td>")
				.append(incTracker.getTD())
				.append("</td>")
				.append("<td>")
				.append(incTracker.getHD())
				.append("</td>")
				.append("<td>")
				.append(incTracker.getAL())
				.append("</td>")
				.append("<td>")
				.append(incTracker.getJC())
				.append("</td>")
				.append("<td>")
				.append("Used: ").append(incTracker.getIC())
				.append(" Total: ").append(IC.get() == -1 ? "Unlimited" : IC.get())
				.append("</td></tr>");
			}
		} else {
			str.append("<tr>")
			.append("<td colspan='7'>")
			.append("No analysis are taken place during the selected duration")
			.append("</td>")
			.append("</tr>");
		}
		return str.toString();
	}

	public static String buildYearMonth(LocalDate yearMonth) {
		String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
		StringBuilder str = new StringBuilder();
		// getMonthValue runs from 1 to 12, so it is shifted to index the zero-based array.
		str.append(months[yearMonth.getMonthValue() - 1]).append(" ").append(yearMonth.getYear());	
		return str.toString();
	}
	
	public static String getKey(LocalDate ym) {
		StringBuilder sb = new StringBuilder();
		try {
			// The month is zero-based here: May yields "<year>-4". A null date throws inside the
			// try, and an empty string is returned.
			sb.append(ym.getYear()).append("-").append(ym.getMonthValue() - 1);
		} catch (Exception e) {
		}
		return sb.toString();
	}
	
	public static void oldCode(HttpServletRequest request) {
 
		int year = StringUtil.isValid(request.getParameter("year"))?Integer.parseInt(request.getParameter("year")):0;
		int month = StringUtil.isValid(request.getParameter("month"))?Integer.parseInt(request.getParameter("month")):0;
		
		YearMonth ym = new YearMonth(year, month);
		
		Org org = CloudUtil.getOrg(request);

		Map<String, List<Incident>> map = DashboardCalendarBuilder.process(org, null, ym, "", "calendar");

		List<Incident> allIncidents = DashboardCalendarServlet.getAllIncidents(map);
		
		IncidentTracker incTracker = IncidentTracker.getIC(request, 
				DashboardCalendarServlet.buildITPath(StoreMan.getInstance(request), ym, request));

		JSONObject json = new JSONObject();
	
		if (allIncidents.size()==0) {
	 		json.put("status", false);
			json.put("message", "No analysis are taken place during the selected year and month");				
		} else {
	 		json.put("status", true);
			json.put("totalIncidents", allIncidents.size());
			
			json.put("JAC", incTracker.getJC());
 			json.put("GC", incTracker.getGC());
 			json.put("TD", incTracker.getTD());
  			json.put("HD", incTracker.getHD());
			json.put("AL", incTracker.getAL());
			json.put("SAC", incTracker.getIC()-incTracker.getJC());
		}
	}
}
