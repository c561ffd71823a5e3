/*
 * Builds an offer of the paid editions, naming how many problems were found, only when the free
 * edition is running and the problem list is non-empty; otherwise the content stays an empty
 * string.
 */
package com.renvalor.diamondgc.reporter;

import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.diamondgc.entity.GCProblemType;
import com.renvalor.framework.BusinessOppurtunity;
import com.renvalor.util.AppOffering;

import java.util.List;

/**
 * In the free edition, a report that found problems offers the paid editions.
 */
public class PremiumFeatureHTMLBuilder {

	private String content = "";

	public void process(List<GCProblemType> gcProblems, GCAnalysisResult gcResult) {
		if (gcProblems == null || gcProblems.isEmpty() || !AppOffering.isFree()) {
			return;
		}
		content = "Our analysis found " + gcProblems.size() + " problem(s) in this GC log. " + BusinessOppurtunity.RECOMMEND_ENTERPRISE
				+ " to get help with solving them.";
	}

	public String getContent() {
		return content;
	}
}
