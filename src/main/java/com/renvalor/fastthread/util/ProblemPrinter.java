package com.renvalor.fastthread.util;

import com.renvalor.fastthread.entity.Pattern;
import com.renvalor.fastthread.entity.ProblemCountDescription;
import com.renvalor.fastthread.entity.ProblemScope;
import com.renvalor.framework.entity.Severity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the problems of one report. Each description it builds gets the next counter number;
 * added problems are filed by scope (application or device), by severity (FATAL and DANGER are
 * problems, WARNING warnings) and by the effect of their pattern.
 */
public class ProblemPrinter {

	private final boolean showPremium;
	private int problemCounter = 0;
	private Map<Integer, ProblemCountDescription> descriptions = new HashMap<>();

	private Map<Pattern.Effect, List<ProblemCountDescription>> problemCountMap = new LinkedHashMap<>();
	private Map<Pattern.Effect, List<ProblemCountDescription>> warningCountMap = new LinkedHashMap<>();
	private Map<Pattern.Effect, List<ProblemCountDescription>> deviceProblemCountMap = new LinkedHashMap<>();
	private Map<Pattern.Effect, List<ProblemCountDescription>> deviceWarningCountMap = new LinkedHashMap<>();

	/**
	 * showPremium tells whether the report may show the premium problem details.
	 */
	public ProblemPrinter(boolean showPremium) {
		this.showPremium = showPremium;
	}

	public ProblemCountDescription buildProblemCountDescription(Severity severity, Pattern pattern) {
		problemCounter++;
		ProblemCountDescription pcDesc = new ProblemCountDescription(severity, pattern, problemCounter);
		descriptions.put(problemCounter, pcDesc);
		return pcDesc;
	}

	/**
	 * The same summary serves as the inline, header, detailed and API text.
	 */
	public ProblemCountDescription buildProblemCountDescription(Severity severity, Pattern pattern, String summary) {
		return buildProblemCountDescription(severity, pattern, summary, summary, summary);
	}

	public ProblemCountDescription buildProblemCountDescription(Severity severity, Pattern pattern, String description,
			String headerDescription, String apiDescription) {
		ProblemCountDescription pcDesc = buildProblemCountDescription(severity, pattern);
		pcDesc.setDescription(description);
		pcDesc.setHeaderDescription(headerDescription);
		pcDesc.setDetailedDescription(description);
		pcDesc.setApiDescription(apiDescription);
		return pcDesc;
	}

	/**
	 * The counter of the description built last.
	 */
	public int getProblemCounter() {
		return problemCounter;
	}

	public ProblemCountDescription getProblemDescription(Integer counter) {
		return descriptions.get(counter);
	}

	/**
	 * Files an application problem and returns its inline HTML.
	 */
	public String addProblemCount(ProblemCountDescription pcDesc) {
		return addProblemCount(pcDesc, ProblemScope.APP);
	}

	/**
	 * Files the problem under the scope and returns its inline HTML: the description, marked with
	 * the counter as element id and a severity icon. A description without severity (Severity.NONE
	 * or null) is not filed and comes back as plain text.
	 */
	public String addProblemCount(ProblemCountDescription pcDesc, ProblemScope scope) {
		String description = pcDesc.getDescription() != null ? pcDesc.getDescription() : "";
		Severity severity = pcDesc.getSeverity();
		if (severity == null || severity == Severity.NONE) {
			return description;
		}

		boolean isProblem = severity != Severity.WARNING;
		Map<Pattern.Effect, List<ProblemCountDescription>> map;
		if (scope == ProblemScope.DEVICE) {
			map = isProblem ? deviceProblemCountMap : deviceWarningCountMap;
		} else {
			map = isProblem ? problemCountMap : warningCountMap;
		}
		map.computeIfAbsent(pcDesc.getPattern().getEffect(), k -> new ArrayList<>()).add(pcDesc);

		String icon = severity == Severity.FATAL ? "fatal-bomb.svg" : severity == Severity.DANGER ? "icon-error.svg" : "icon-warning.svg";
		return "<span id='" + pcDesc.getCounter() + "' class='" + (isProblem ? "bg-danger" : "bg-warning")
				+ "'><img src='assets/globally-shared/images/" + icon + "' alt='" + severity.name().toLowerCase() + "'> "
				+ description + "</span>";
	}

	public Map<Pattern.Effect, List<ProblemCountDescription>> getProblemCountMap() {
		return problemCountMap;
	}

	public Map<Pattern.Effect, List<ProblemCountDescription>> getWarningCountMap() {
		return warningCountMap;
	}

	public Map<Pattern.Effect, List<ProblemCountDescription>> getDeviceProblemCountMap() {
		return deviceProblemCountMap;
	}

	public Map<Pattern.Effect, List<ProblemCountDescription>> getDeviceWarningCountMap() {
		return deviceWarningCountMap;
	}

	public StringBuilder buildAppProblemSummary() {
		return buildSummary(problemCountMap, "issue-error");
	}

	public StringBuilder buildAppWarningSummary() {
		return buildSummary(warningCountMap, "issue-warning");
	}

	public StringBuilder buildDeviceProblemSummary() {
		return buildSummary(deviceProblemCountMap, "issue-error");
	}

	public StringBuilder buildDeviceWarningSummary() {
		return buildSummary(deviceWarningCountMap, "issue-warning");
	}

	/**
	 * One list item per problem, its header text (or inline text when it has none), each
	 * followed by "<hr/>".
	 */
	private static StringBuilder buildSummary(Map<Pattern.Effect, List<ProblemCountDescription>> map, String cssClass) {
		StringBuilder builder = new StringBuilder();
		for (List<ProblemCountDescription> pcDescs : map.values()) {
			for (ProblemCountDescription pcDesc : pcDescs) {
				String text = pcDesc.getHeaderDescription() != null ? pcDesc.getHeaderDescription() : pcDesc.getDescription();
				builder.append("<li class= ").append(cssClass).append("> <p>").append(text).append("</p></li><hr/>");
			}
		}
		return builder;
	}

	/**
	 * A description of a heap problem found by the outside heap-analysis engine: its severity is
	 * the one of the same name, WARNING when it has none of ours.
	 */
	public ProblemCountDescription buildNewHeapProblemCountDescription(com.eat.model.heapproblem.Severity eatSeverity, Pattern pattern,
			String description, String headerDescription, String apiDescription) {
		Severity severity = Severity.WARNING;
		for (Severity known : Severity.values()) {
			if (eatSeverity != null && known.name().equals(eatSeverity.name())) {
				severity = known;
			}
		}
		return buildProblemCountDescription(severity, pattern, description, headerDescription, apiDescription);
	}
}
