package com.renvalor.diamondgc.reporter;

import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.diamondgc.entity.GCEventCalendar;

/**
 * The bounds of the report's time filter: the times (ms) of the log's first and last GC, null when
 * unknown.
 */
public class TimeFilterUIBuilder {

	private Long startTime;
	private Long endTime;

	public void build(GCAnalysisResult gcResult) {
		if (gcResult == null || gcResult.getGcLog() == null) {
			return;
		}
		GCEventCalendar start = gcResult.getGcLog().getStartTimeStamp();
		GCEventCalendar end = gcResult.getGcLog().getEndTimeStamp();
		startTime = start == null ? null : start.getTimeInMillis();
		endTime = end == null ? null : end.getTimeInMillis();
	}

	public Long getStartTime() {
		return startTime;
	}

	public Long getEndTime() {
		return endTime;
	}
}
