package com.renvalor.diamondgc.reporter;

import com.renvalor.diamondgc.entity.GCEvent;
import com.renvalor.framework.BusinessOppurtunity;
import com.renvalor.util.StringUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A finding about the real, usr and sys times of GC events: the text prefix, the count of events and
 * the text suffix, whose tokens take the css id, the icon and the recommendations link.
 */
public abstract class BaseTimeHTMLBuilder {
	private static final Logger s_logger = LogManager.getLogger(BaseTimeHTMLBuilder.class);

	public static final String CSS_ID_TOKEN = "<id>";
	public static final String ICON_TOKEN = "<icon>";
	public static final String ANCHOR_TOKEN = "<A>";

	private String fireDrillIcon = "";
	private String timeAnalysisContent = "";

	/**
	 * No events, no finding. A warning, or a problem when GC already takes too much of the time;
	 * the link is shown only in the web app.
	 */
	protected void process(List<GCEvent> events, ThroughputHTMLBuilder throughputHTMLBuilder, String cssId, HttpServletRequest req,
			boolean isWebApp) {
		if (events == null || events.isEmpty()) {
			return;
		}
		boolean isThroughputSuffering = throughputHTMLBuilder != null && StringUtil.isValid(throughputHTMLBuilder.fireDrillIcon());
		fireDrillIcon = isThroughputSuffering ? HTMLGCReporter.danger() : HTMLGCReporter.warning();
		timeAnalysisContent = (getTextPrefix() + events.size() + getTextSuffix()).replace(CSS_ID_TOKEN, "id=\"" + cssId + "\"")
				.replace(ICON_TOKEN, fireDrillIcon).replace(ANCHOR_TOKEN, isWebApp ? " " + getBusinessOppurtunity().widget(req) : "");
		s_logger.info(getBusinessOppurtunity().logMessage());
	}

	public abstract String getTextPrefix();

	public abstract String getTextSuffix();

	public abstract BusinessOppurtunity getBusinessOppurtunity();

	public String fireDrillIcon() {
		return fireDrillIcon;
	}

	public String toTimeAnalysisContent() {
		return timeAnalysisContent;
	}
}
