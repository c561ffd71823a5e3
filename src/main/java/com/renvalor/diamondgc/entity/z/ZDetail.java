package com.renvalor.diamondgc.entity.z;

import com.renvalor.diamondgc.entity.GCEventCalendar;
import com.renvalor.diamondgc.entity.GCPhaseDetail;
import com.renvalor.diamondgc.entity.GCTime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The timed phases of one ZGC cycle, in the order logged. A phase may come more than once (a
 * retried Pause Mark End).
 */
public class ZDetail {
	private Map<ZPhase, List<GCPhaseDetail>> phaseDetails = new LinkedHashMap<ZPhase, List<GCPhaseDetail>>();

	public void addPhaseDetail(ZPhase phase, GCPhaseDetail phaseDetail) {
		phaseDetails.computeIfAbsent(phase, p -> new ArrayList<GCPhaseDetail>()).add(phaseDetail);
	}

	public Map<ZPhase, List<GCPhaseDetail>> getPhaseDetails() {
		return phaseDetails;
	}

	/**
	 * The cycle's time: all its phases as real time, its pauses as pause time.
	 */
	public GCTime computeGCTime() {
		float realTime = 0f;
		float pauseTime = 0f;
		for (Map.Entry<ZPhase, List<GCPhaseDetail>> entry : phaseDetails.entrySet()) {
			for (GCPhaseDetail phaseDetail : entry.getValue()) {
				Float time = duration(phaseDetail);
				if (time == null) {
					continue;
				}
				realTime += time;
				if (entry.getKey().isPause()) {
					pauseTime += time;
				}
			}
		}
		GCTime gcTime = new GCTime(realTime);
		gcTime.setPauseTime(pauseTime);
		return gcTime;
	}

	/**
	 * When the cycle started: the earliest phase start. A phase line is logged at the phase's end, so
	 * its start is its timestamp less its duration.
	 */
	public GCEventCalendar computeStartTimeStamp() {
		GCEventCalendar start = null;
		for (List<GCPhaseDetail> details : phaseDetails.values()) {
			for (GCPhaseDetail phaseDetail : details) {
				if (phaseDetail.getTimestamp() == null) {
					continue;
				}
				Float time = duration(phaseDetail);
				GCEventCalendar phaseStart = phaseDetail.getTimestamp().minusMillis(time == null ? 0L : Math.round(time * 1000d));
				if (start == null || phaseStart.getTimeInMillis() < start.getTimeInMillis()) {
					start = phaseStart;
				}
			}
		}
		return start;
	}

	private static Float duration(GCPhaseDetail phaseDetail) {
		return phaseDetail.getGcTime() == null ? null : phaseDetail.getGcTime().getRealTime();
	}
}
