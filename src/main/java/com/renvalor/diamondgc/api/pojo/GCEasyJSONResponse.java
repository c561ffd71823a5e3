/*
 * Carries the whole GC log API answer. It holds problem and warning lists, heap and KPI data,
 * statistics, duration ranges, causes, tips, stall times, graphs and report links. Each field is a
 * plain bean property: object fields and the Float throughput stay null until set, while isProblem
 * defaults to false.
 */
package com.renvalor.diamondgc.api.pojo;

import com.renvalor.common.entity.Recommendation;
import com.renvalor.diamondgc.parser.GCParserType;
import java.util.List;
import java.util.Set;

/**
 * The answer of the GC log API. Gson writes its fields, the XML answer is built from its getters.
 */
public class GCEasyJSONResponse {
	private String responseId;
	private String graphURL;
	private String webReport;
	private boolean isProblem;
	/**
	 * Fatals and problems are messages kept in order. Their tags are sets, so a tag appears once
	 * however many messages share it.
	 */
	private List<String> fatals;
	private Set<String> fatalTags;
	private List<String> problem;
	private Set<String> problemTags;
	private List<String> warnings;
	private JVMHeapSize jvmHeapSize;
	private KPI gcKPI;
	private GCStatistics gcStatistics;
	private GCDurationSummary gcDurationSummary;
	private List<GCCause> gcCauses;
	private String commandLineFlags;
	/**
	 * Heap tips are plain text, while tips to reduce GC time keep each problem together with its
	 * solution.
	 */
	private List<String> heapTuningTips;
	private List<Recommendation> tipsToReduceGCTime;
	/**
	 * Boxed, so it can stay null when never set, unlike the primitive isProblem.
	 */
	private Float throughputPercentage;
	private AllocationStall allocationStall;
	private Graphs graphs;
	private String PDFReport;
	private GCParserType parserType;

	public String getResponseId() {
		return responseId;
	}

	public void setResponseId(String responseId) {
		this.responseId = responseId;
	}

	public String getGraphURL() {
		return graphURL;
	}

	public void setGraphURL(String graphURL) {
		this.graphURL = graphURL;
	}

	public String getWebReport() {
		return webReport;
	}

	public void setWebReport(String webReport) {
		this.webReport = webReport;
	}

	/**
	 * Named getIsProblem rather than isIsProblem, so the bean property taken from this getter is
	 * isProblem, the same name as the field Gson writes.
	 */
	public boolean getIsProblem() {
		return isProblem;
	}

	public void setIsProblem(boolean isProblem) {
		this.isProblem = isProblem;
	}

	public List<String> getFatals() {
		return fatals;
	}

	public void setFatals(List<String> fatals) {
		this.fatals = fatals;
	}

	public Set<String> getFatalTags() {
		return fatalTags;
	}

	public void setFatalTags(Set<String> fatalTags) {
		this.fatalTags = fatalTags;
	}

	public List<String> getProblem() {
		return problem;
	}

	public void setProblem(List<String> problem) {
		this.problem = problem;
	}

	public Set<String> getProblemTags() {
		return problemTags;
	}

	public void setProblemTags(Set<String> problemTags) {
		this.problemTags = problemTags;
	}

	public List<String> getWarnings() {
		return warnings;
	}

	public void setWarnings(List<String> warnings) {
		this.warnings = warnings;
	}

	public JVMHeapSize getJvmHeapSize() {
		return jvmHeapSize;
	}

	public void setJvmHeapSize(JVMHeapSize jvmHeapSize) {
		this.jvmHeapSize = jvmHeapSize;
	}

	/**
	 * This getter gives the bean property gcKPI, the same as the field name.
	 */
	public KPI getGcKPI() {
		return gcKPI;
	}

	public void setGcKPI(KPI gcKPI) {
		this.gcKPI = gcKPI;
	}

	public GCStatistics getGcStatistics() {
		return gcStatistics;
	}

	public void setGcStatistics(GCStatistics gcStatistics) {
		this.gcStatistics = gcStatistics;
	}

	public GCDurationSummary getGcDurationSummary() {
		return gcDurationSummary;
	}

	public void setGcDurationSummary(GCDurationSummary gcDurationSummary) {
		this.gcDurationSummary = gcDurationSummary;
	}

	public List<GCCause> getGcCauses() {
		return gcCauses;
	}

	public void setGcCauses(List<GCCause> gcCauses) {
		this.gcCauses = gcCauses;
	}

	public String getCommandLineFlags() {
		return commandLineFlags;
	}

	public void setCommandLineFlags(String commandLineFlags) {
		this.commandLineFlags = commandLineFlags;
	}

	public List<String> getHeapTuningTips() {
		return heapTuningTips;
	}

	public void setHeapTuningTips(List<String> heapTuningTips) {
		this.heapTuningTips = heapTuningTips;
	}

	public List<Recommendation> getTipsToReduceGCTime() {
		return tipsToReduceGCTime;
	}

	public void setTipsToReduceGCTime(List<Recommendation> tipsToReduceGCTime) {
		this.tipsToReduceGCTime = tipsToReduceGCTime;
	}

	public Float getThroughputPercentage() {
		return throughputPercentage;
	}

	public void setThroughputPercentage(Float throughputPercentage) {
		this.throughputPercentage = throughputPercentage;
	}

	public AllocationStall getAllocationStall() {
		return allocationStall;
	}

	public void setAllocationStall(AllocationStall allocationStall) {
		this.allocationStall = allocationStall;
	}

	public Graphs getGraphs() {
		return graphs;
	}

	public void setGraphs(Graphs graphs) {
		this.graphs = graphs;
	}

	/**
	 * Because its first two letters are upper case, this getter's bean property stays PDFReport,
	 * matching the field name.
	 */
	public String getPDFReport() {
		return PDFReport;
	}

	public void setPDFReport(String PDFReport) {
		this.PDFReport = PDFReport;
	}

	public GCParserType getParserType() {
		return parserType;
	}

	public void setParserType(GCParserType parserType) {
		this.parserType = parserType;
	}
}
