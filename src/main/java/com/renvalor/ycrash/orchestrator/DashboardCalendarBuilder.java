package com.renvalor.ycrash.orchestrator;

import com.renvalor.entity.Org;
import com.renvalor.util.StringUtil;
import com.renvalor.ycrash.entity.Incident;
import com.renvalor.ycrash.entity.YearMonth;
import com.renvalor.ycrash.storage.StoreMan;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the incidents of a month from storage for the dashboard's calendar.
 */
public class DashboardCalendarBuilder {

	/**
	 * The month's incidents by day ("yyyy-MM-dd"), days in order: the calendar view. device, when
	 * not null, keeps one device's incidents; tag, when valid, keeps those whose notes hold it.
	 */
	public static Map<String, List<Incident>> process(Org org, String device, YearMonth ym, String tag, String view) {
		StoreMan storeMan = new StoreMan(org);
		String sep = storeMan.separator();
		String monthDir = storeMan.monthDir(org, ym.getYear(), ym.getMonth());
		String date = String.format("%04d-%02d", ym.getYear(), ym.getMonth());
		Map<String, List<Incident>> incidentsByDay = new LinkedHashMap<>();
		for (String day : storeMan.listFolders(monthDir)) {
			List<Incident> incidents = new ArrayList<>();
			for (String de : storeMan.listFolders(monthDir + sep + day)) {
				if (device != null && !device.equals(de)) {
					continue;
				}
				for (String time : storeMan.listFolders(monthDir + sep + day + sep + de)) {
					String tags = storeMan.readNotes(monthDir + sep + day + sep + de + sep + time).getTags();
					if (!StringUtil.isValid(tag) || (tags != null && tags.toLowerCase().contains(tag.toLowerCase()))) {
						incidents.add(new Incident(de, date + "-" + day + "T" + time));
					}
				}
			}
			if (!incidents.isEmpty()) {
				incidentsByDay.put(date + "-" + day, incidents);
			}
		}
		return incidentsByDay;
	}
}
