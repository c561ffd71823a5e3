/*
 * Turns the long pauses already collected in the heap stats into an HTML finding. It picks the
 * pause limit to quote, finds the longest of those pauses, and builds a div with the danger icon,
 * the count, the limit, the longest pause in the caller's time unit and the long-pause widget. The
 * results sit in two fields that the getters read after process; they stay empty when there are no
 * long pauses or when anything throws.
 */
package com.renvalor.diamondgc.reporter;

import com.renvalor.diamondgc.analyzer.LongPauseAnalyzer;
import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.diamondgc.entity.GCEvent;
import com.renvalor.diamondgc.entity.GCTime;
import com.renvalor.diamondgc.entity.TimeUnitType;
import com.renvalor.entity.GCThreshold;
import com.renvalor.framework.BusinessOppurtunity;
import com.renvalor.util.ExceptionUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The long pause finding: the GC events that stopped the application longer than the user's pause
 * limit (LongPauseAnalyzer found them).
 */
public class GCDurationHTMLBuilder {
	private static final Logger s_logger = LogManager.getLogger(GCDurationHTMLBuilder.class);

	private String longPauseIcon = "";
	private String textLongPauseContent = "";

	public void process(GCAnalysisResult gcResult, GCThreshold threshold, TimeUnitType tu, HttpServletRequest req) {
		if (gcResult == null) {
			return;
		}
		try {
			List<GCEvent> longPauses = gcResult.getJVMHeapStats().getGCStats().getLongPauses();
			if (longPauses == null || longPauses.isEmpty()) {
				return;
			}
			// The user's limit applies only when it is positive. A null GCThreshold, or one of 0
			// (none set), falls back to the analyzer's default, while a limit of 500 is quoted as
			// 500 ms.
			float limitMs = (threshold != null && threshold.getPauseTime() > 0) ? threshold.getPauseTime() : LongPauseAnalyzer.DEFAULT_LONG_PAUSE_MS;
			float longest = 0f;
			for (GCEvent gcEvent : longPauses) {
				GCTime gcTime = gcEvent.getGcTime();
				// The stop-the-world time is preferred, and an event without one falls back to its
				// real time, the same choice the graph data makes for STW_TIME.
				Float pause = gcTime.getPauseTime() != null ? gcTime.getPauseTime() : gcTime.getRealTime();
				longest = Math.max(longest, pause);
			}
			longPauseIcon = HTMLGCReporter.danger();
			textLongPauseContent = "<div id=\"long-pause\"><span class='iconImage'>" + longPauseIcon + "</span><span class='iconText'>"
					+ "Our analysis tells that " + longPauses.size() + " GC event(s) paused the application for more than "
					+ DataFormatter.prettyTime(limitMs) + "; the longest pause took "
					+ DataFormatter.decimalFormatForGraph(TimeUnitType.normalize(longest, tu)) + " " + tu.getDisplayText()
					+ ". Long GC pauses leave the application unresponsive. " + BusinessOppurtunity.LONG_PAUSE.widget(req)
					+ "</span></div>";
			s_logger.info(BusinessOppurtunity.LONG_PAUSE.logMessage());
		} catch (Exception e) {
			s_logger.error("Failed to build the long pause content: " + ExceptionUtil.getDetails(e));
		}
	}

	public String toLongPauseIcon() {
		return longPauseIcon;
	}

	public String getTextLongPauseContent() {
		return textLongPauseContent;
	}
}
