package com.renvalor.diamondgc.filter;

import com.renvalor.diamondgc.entity.GCEvent;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.entity.TimeFilterInput;

import java.util.ArrayList;
import java.util.List;

/**
 * Narrows a log to the events of a time window.
 */
public class TimeFilter {

	/**
	 * Keeps the events from the window's start to its end, both included; events of unknown time are
	 * dropped. Without a window the log is returned as it is.
	 */
	public static GCLog filter(GCLog gcLog, TimeFilterInput tfInput) {
		if (tfInput == null) {
			return gcLog;
		}
		List<GCEvent> kept = new ArrayList<GCEvent>();
		for (GCEvent gcEvent : gcLog.getGcEvents()) {
			if (gcEvent.getWhen() == null) {
				continue;
			}
			long time = gcEvent.getWhen().getTimeInMillis();
			if ((tfInput.getStartTime() == null || time >= tfInput.getStartTime()) && (tfInput.getEndTime() == null || time <= tfInput.getEndTime())) {
				kept.add(gcEvent);
			}
		}
		gcLog.setGcEvents(kept);
		return gcLog;
	}
}
