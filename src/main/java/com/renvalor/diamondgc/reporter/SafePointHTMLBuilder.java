package com.renvalor.diamondgc.reporter;

import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.diamondgc.entity.GCEvent;
import com.renvalor.diamondgc.entity.GCPhaseDetail;
import com.renvalor.diamondgc.entity.z.ZPhase;
import com.renvalor.framework.BusinessOppurtunity;
import com.renvalor.util.StringUtil;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Safepoints that took too long. Each ZGC pause is a safepoint, meant to end well under
 * SAFE_POINT_THRESHOLD_MS; a longer one tells of threads slow to reach the safepoint or of too much
 * root work. A warning, or a problem when GC already takes too much of the time.
 */
public class SafePointHTMLBuilder {

	public static final float SAFE_POINT_THRESHOLD_MS = 10f;

	private String fireDrillIcon = "";
	private StringBuilder trimmedErrorContent = new StringBuilder();

	public void process(GCAnalysisResult gcResult, ThroughputHTMLBuilder throughputHTMLBuilder, HttpServletRequest req) {
		if (gcResult == null || gcResult.getGcLog() == null || gcResult.getGcLog().getGcEvents() == null) {
			return;
		}
		int count = 0;
		float longestMs = 0f;
		for (GCEvent gcEvent : gcResult.getGcLog().getGcEvents()) {
			if (gcEvent.getZDetail() == null) {
				continue;
			}
			for (Map.Entry<ZPhase, List<GCPhaseDetail>> entry : gcEvent.getZDetail().getPhaseDetails().entrySet()) {
				for (GCPhaseDetail phaseDetail : entry.getValue()) {
					if (!entry.getKey().isPause() || phaseDetail.getGcTime() == null || phaseDetail.getGcTime().getRealTime() == null) {
						continue;
					}
					float ms = phaseDetail.getGcTime().getRealTime() * 1000f;
					if (ms > SAFE_POINT_THRESHOLD_MS) {
						count++;
						longestMs = Math.max(longestMs, ms);
					}
				}
			}
		}
		if (count == 0) {
			return;
		}
		boolean isThroughputSuffering = throughputHTMLBuilder != null && StringUtil.isValid(throughputHTMLBuilder.fireDrillIcon());
		fireDrillIcon = isThroughputSuffering ? HTMLGCReporter.danger() : HTMLGCReporter.warning();
		trimmedErrorContent.append("<div id=\"safe-point\"><span class='iconImage'>").append(fireDrillIcon)
				.append("</span><span class='iconText'>").append(count).append(" GC pause(s) (safepoints) took more than ")
				.append(DataFormatter.prettyTime(SAFE_POINT_THRESHOLD_MS)).append("; the longest took ")
				.append(DataFormatter.prettyTime(longestMs)).append(". ").append(BusinessOppurtunity.SAFE_POINT.widget(req))
				.append("</span></div>");
	}

	public String fireDrillIcon() {
		return fireDrillIcon;
	}

	public StringBuilder toTrimmedErrorContent() {
		return trimmedErrorContent;
	}
}
