package com.renvalor.diamondgc.reporter;

import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.diamondgc.entity.GCStats;
import com.renvalor.diamondgc.util.GCUtil;
import com.renvalor.framework.BusinessOppurtunity;
import com.renvalor.util.ExceptionUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Throughput: the share of the log's time the application ran, not stopped by GC. Collectors that
 * log their pauses apart (ZGC) stop the application only for those.
 */
public class ThroughputHTMLBuilder {
	private static final Logger s_logger = LogManager.getLogger(ThroughputHTMLBuilder.class);

	/**
	 * Below this throughput (%) it is a problem, below WARNING_THROUGHPUT a warning.
	 */
	public static final float POOR_THROUGHPUT = 90f;
	public static final float WARNING_THROUGHPUT = 95f;

	public static final String TOO_MUCH_GC_TIME = "Our analysis tells that your application is spending too much time on GC";

	private float gcTimePercentage;
	private String fireDrillIcon = "";
	private String throughputContent = "";

	public void process(GCAnalysisResult gcResult, HttpServletRequest req) {
		if (gcResult == null) {
			return;
		}
		try {
			GCStats gcStats = gcResult.getJVMHeapStats().getGCStats();
			boolean isPauseLogged = gcStats.getPauseGCTimeStats() != null && gcStats.getPauseGCTimeStats().getCount() > 0;
			float gcTimeSeconds = isPauseLogged ? gcStats.getPauseGCTimeStats().getTotalTime() : gcStats.getGcTotalTime();
			long durationMs = GCUtil.rawJVMDuration(gcResult.getGcLog());
			if (durationMs <= 0L) {
				return;
			}
			gcTimePercentage = gcTimeSeconds * 1000f * 100f / durationMs;
			float throughput = 100f - gcTimePercentage;
			if (throughput >= WARNING_THROUGHPUT) {
				return;
			}
			fireDrillIcon = throughput < POOR_THROUGHPUT ? HTMLGCReporter.danger() : HTMLGCReporter.warning();
			throughputContent = "<div id=\"throughput\"><span class='iconImage'>" + fireDrillIcon + "</span><span class='iconText'>"
					+ TOO_MUCH_GC_TIME + ": throughput is only " + DataFormatter.decimalFormat(throughput, 3)
					+ "%, so the application is stopped for " + DataFormatter.decimalFormat(gcTimePercentage, 3)
					+ "% of the time. " + BusinessOppurtunity.POOR_THROUGHPUT.widget(req) + "</span></div>";
			s_logger.info(BusinessOppurtunity.POOR_THROUGHPUT.logMessage());
		} catch (Exception e) {
			s_logger.error("Failed to compute throughput: " + ExceptionUtil.getDetails(e));
		}
	}

	/**
	 * The share of the log's time spent in GC, in %; 0 when it can't be told.
	 */
	public float getGCTimePercentage() {
		return gcTimePercentage;
	}

	public String fireDrillIcon() {
		return fireDrillIcon;
	}

	public String toThroughputContent() {
		return throughputContent;
	}
}
