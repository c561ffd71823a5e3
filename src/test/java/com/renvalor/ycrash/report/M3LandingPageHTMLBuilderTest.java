/*
 * Checks the M3 landing page JSON builder and its timestamp helper. The first test writes one
 * metrics file dated in a time zone where it is now just after midnight. It then checks that the
 * day's one memory sample comes back as a chart point.
 */
package com.renvalor.ycrash.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.entity.Org;
import com.renvalor.ycrash.api.m3.M3MetricsReader;
import com.renvalor.ycrash.storage.StoreMan;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;

class M3LandingPageHTMLBuilderTest {

	/** The landing page of an application whose time zone is at 00:05 now shows its 00:02 memory. */
	@Test
	void firstHalfHourAfterMidnightShowsTheDaysMetrics() {
		// Finds the zone offset, in minutes, at which local time is 00:05 now. If UTC is 10:00
		// (600 minutes), then 5 − 600 = −595, and floorMod by 1440 gives 845.
		int offset = Math.floorMod(5 - LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60, 1440);
		// Offsets above 12 hours fold to the negative side, so 845 becomes −595, that is GMT-0955.
		offset = offset > 720 ? offset - 1440 : offset;
		// Builds "GMT±hhmm": −595 gives "GMT-0955".
		String zone = String.format("GMT%s%02d%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60);
		LocalDate today = LocalDate.now(ZoneOffset.ofTotalSeconds(offset * 60));
		Org org = new Org("m3-landing");
		StoreMan storeMan = new StoreMan(org);
		// The file goes under the metrics root in the app "shop" folder for today's date in that
		// zone.
		String path = String.join(storeMan.separator(), M3MetricsReader.metricsRootDir(storeMan, org), "shop", today.toString(),
				"m3-1-4321-m3-metrics.txt");
		// The file holds an OS line, the zone line, and one sample at 00:02 with memory 40.0.
		storeMan.create(path, Arrays.asList("LINUX", "timezoneID:" + zone, today + "T00-02-00=MEM:40.0"));

		// The metrics file paths are passed as a bracketed list.
		JSONArray points = M3LandingPageHTMLBuilder.buildAppsJSON(org, "[" + path + "]", new ArrayList<>(), Boolean.TRUE);
		assertEquals(1, points.length());
		assertEquals(40.0, points.getJSONObject(0).getDouble("y"));
	}

	@Test
	void timeStampThirtyDaysBackIsInThePast() {
		// 30 × 24 × 60 = 43200 minutes, that is 30 days back.
		LocalDateTime time = LocalDateTime.parse(M3LandingPageHTMLBuilder.getTimeStamp(30 * 24 * 60, false),
				DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH-mm-ss"));
		// The check uses 29 days rather than 30, which leaves a day of slack.
		assertTrue(time.isBefore(LocalDateTime.now().minusDays(29)), time.toString());
	}
}
