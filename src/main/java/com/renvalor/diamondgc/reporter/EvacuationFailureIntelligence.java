/*
 * Counts the G1 GC events whose cause is an evacuation failure. When there is at least one, it
 * sets a danger icon and a plain-text finding with the count; otherwise both fields stay empty
 * strings.
 */
package com.renvalor.diamondgc.reporter;

import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.diamondgc.entity.GCCauseType;
import com.renvalor.diamondgc.entity.GCEvent;

/**
 * Evacuation failures (G1): GCs that found no free region to copy live objects to.
 */
public class EvacuationFailureIntelligence {

	/**
	 * Stays empty until process finds a failure, so an empty value means the finding does not
	 * apply.
	 */
	private String fireDrillIcon = "";
	private String content = "";

	public void process(GCAnalysisResult gcResult) {
		if (gcResult == null || gcResult.getGcLog() == null || gcResult.getGcLog().getGcEvents() == null) {
			return;
		}
		int failures = 0;
		for (GCEvent gcEvent : gcResult.getGcLog().getGcEvents()) {
			if (gcEvent.getGCCauseType() == GCCauseType.EVACUATION_FAILURE) {
				failures++;
			}
		}
		// A null result, log or event list also leaves the finding unset.
		if (failures == 0) {
			return;
		}
		fireDrillIcon = HTMLGCReporter.danger();
		content = "Our analysis tells that " + failures + " GC event(s) failed to evacuate live objects: no free region was left "
				+ "to copy them to (to-space exhausted). Such GCs take long and are often followed by full GCs. Increase the heap "
				+ "size or -XX:G1ReservePercent.";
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
