package com.renvalor.diamondgc.parser;

import com.renvalor.diamondgc.entity.GCEvent;
import com.renvalor.diamondgc.entity.GCLog;

import java.util.List;
import java.util.Map;

/**
 * Helpers for unified logs where one GC event spans many lines, joined by their GC(n) counter.
 */
public class Java9MultiLineGCParser {

	/**
	 * The event of counter n among the recent ones; a new event, added to both, when there is none.
	 */
	public static GCEvent getGCEvent(int eventCount, Map<Integer, GCEvent> recentEventsMap, List<GCEvent> allEvents) {
		GCEvent gcEvent = recentEventsMap.get(eventCount);
		if (gcEvent == null) {
			gcEvent = new GCEvent();
			recentEventsMap.put(eventCount, gcEvent);
			allEvents.add(gcEvent);
		}
		return gcEvent;
	}

	public static void transformGCEventsToGCLog(List<GCEvent> gcEvents, GCLog gcLog) {
		gcLog.setGcEvents(gcEvents);
	}
}
