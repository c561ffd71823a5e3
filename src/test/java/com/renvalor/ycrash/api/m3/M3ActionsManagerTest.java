/*
 * Writes an action history with saveActions, then asks isActionTakenRecently whether a process, at
 * a given time and with given reasons, had an action in the half hour before. The history file
 * lives in a temp directory and is read back through the same StoreMan.
 */
package com.renvalor.ycrash.api.m3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.entity.Org;
import com.renvalor.ycrash.storage.StoreMan;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class M3ActionsManagerTest {

	private final StoreMan storeMan = new StoreMan(new Org("acme"));

	@Test
	void actionIsRecentForItsProcessAndReasonsWithinHalfAnHour(@TempDir Path dir) {
		String history = dir.resolve("m3-action-history.txt").toString();
		Map<String, Set<String>> tags = new TreeMap<>();
		tags.put("807", set("CPU Spike"));
		tags.put("808", set("GC Problems", "Memory Leak"));
		// TreeSets iterate in sorted order, and the expected lines pair the earlier timestamp with
		// capture 807; several tags are joined with $.
		M3ActionsManager.saveActions(storeMan, history, set("capture 807", "capture 808"), tags,
				set("2026-03-05T10-15-31", "2026-03-05T10-15-30"));
		assertEquals(Arrays.asList("2026-03-05T10-15-30|capture 807|CPU Spike",
				"2026-03-05T10-15-31|capture 808|GC Problems$Memory Leak"), storeMan.read(history));

		// 10:40:00 is 24.5 minutes after 807's action at 10:15:30.
		Calendar later = at(10, 40, 0);
		assertTrue(M3ActionsManager.isActionTakenRecently(storeMan, history, "807", later, set("CPU Spike")));
		assertFalse(M3ActionsManager.isActionTakenRecently(storeMan, history, "807", later,
				set("High Memory Consumption")));
		// An empty reason set matches 808 on the pid alone.
		assertTrue(M3ActionsManager.isActionTakenRecently(storeMan, history, "808", later, Collections.emptySet()));
		// 80 is a prefix of both pids but matches neither.
		assertFalse(M3ActionsManager.isActionTakenRecently(storeMan, history, "80", later, Collections.emptySet()));
		// Exactly 30 minutes after 10:15:30 already counts as not recent.
		assertFalse(M3ActionsManager.isActionTakenRecently(storeMan, history, "807", at(10, 45, 30), set("CPU Spike")));
		assertFalse(M3ActionsManager.isActionTakenRecently(storeMan, dir.resolve("none.txt").toString(), "807",
				later, set("CPU Spike")));
	}

	private static Calendar at(int hour, int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(2026, Calendar.MARCH, 5, hour, minute, second);
		// Milliseconds are zeroed so the exact 30-minute edge does not shift with the clock.
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	private static Set<String> set(String... values) {
		return new TreeSet<>(Arrays.asList(values));
	}
}
