/*
 * Counts GC events whose cause is the metadata GC threshold. When any are found, it sets a danger
 * icon and a plain-text finding with the count and a metaspace sizing hint; with none, both fields
 * stay empty strings.
 */
package com.renvalor.diamondgc.reporter;

import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.diamondgc.entity.GCCauseType;
import com.renvalor.diamondgc.entity.GCEvent;

/**
 * The "Metadata GC Threshold" finding: GCs started because the metaspace reached its threshold.
 */
public class MetadataThresholdHTMLBuilder {

	private String fireDrillIcon = "";
	/**
	 * Holds no markup and no icon; the icon is kept separately in fireDrillIcon.
	 */
	private String content = "";

	public void process(GCAnalysisResult gcResult) {
		if (gcResult == null || gcResult.getGcLog() == null || gcResult.getGcLog().getGcEvents() == null) {
			return;
		}
		int thresholdGCs = 0;
		for (GCEvent gcEvent : gcResult.getGcLog().getGcEvents()) {
			if (gcEvent.getGCCauseType() == GCCauseType.METADATA_GC_THRESHOLD) {
				thresholdGCs++;
			}
		}
		// Zero matches leave the finding unset instead of reporting 0 events.
		if (thresholdGCs == 0) {
			return;
		}
		fireDrillIcon = HTMLGCReporter.danger();
		content = "Our analysis tells that " + thresholdGCs + " GC event(s) were triggered by 'Metadata GC Threshold': the metaspace "
				+ "reached its threshold and the JVM ran a GC to unload classes. Set -XX:MetaspaceSize higher, to the metaspace "
				+ "the application uses, to avoid them.";
	}

	public String fireDrillIcon() {
		return fireDrillIcon;
	}

	/**
	 * Plain text.
	 */
	public String toContent() {
		return content;
	}
}
