package com.renvalor.diamondgc.analyzer;

import com.renvalor.diamondgc.entity.GCEvent;
import com.renvalor.diamondgc.entity.GCLog;
import com.renvalor.diamondgc.entity.GCPhaseDetail;
import com.renvalor.diamondgc.entity.z.ZPhase;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Phase time stats of ZGC logs from the phases of each cycle: every pause counts on its own.
 */
public class ZStatsComputer extends PhasesStatsComputer {

	@Override
	public Object doAnalyze(GCLog gcLog, HttpServletRequest request) {
		for (GCEvent gcEvent : gcLog.getGcEvents()) {
			if (gcEvent.getZDetail() == null) {
				continue;
			}
			for (Map.Entry<ZPhase, List<GCPhaseDetail>> entry : gcEvent.getZDetail().getPhaseDetails().entrySet()) {
				for (GCPhaseDetail phaseDetail : entry.getValue()) {
					addPhase(entry.getKey().getMatchText(), entry.getKey().isPause(), phaseDetail.getGcTime());
				}
			}
		}
		return getPhasesStats();
	}
}
