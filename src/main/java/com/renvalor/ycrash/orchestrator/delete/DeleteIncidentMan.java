package com.renvalor.ycrash.orchestrator.delete;

import com.renvalor.entity.Org;
import com.renvalor.ycrash.storage.StoreMan;

import java.time.LocalDate;

/**
 * The span of the org's stored incidents.
 */
public class DeleteIncidentMan {

	/**
	 * The first day of the earliest month with stored data; this month's first day when there is
	 * none.
	 */
	public static LocalDate startDate(Org org, StoreMan storeMan) {
		LocalDate start = LocalDate.now().withDayOfMonth(1);
		String orgDir = storeMan.rootDir() + storeMan.separator() + storeMan.defaultOU(org);
		for (String year : storeMan.listFolders(orgDir)) {
			for (String month : storeMan.listFolders(orgDir + storeMan.separator() + year)) {
				if (year.matches("\\d{4}") && month.matches("\\d{2}")) {
					LocalDate date = LocalDate.of(Integer.parseInt(year), Integer.parseInt(month), 1);
					start = date.isBefore(start) ? date : start;
				}
			}
		}
		return start;
	}
}
