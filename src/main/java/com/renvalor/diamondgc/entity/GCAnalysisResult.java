/*
 * Collects the outcome of analyzing one GC log. It holds the parsed log, full-GC and acute-leak
 * stats, heap sizing, and flags for frequent full GC and for heap or metaspace leaks. It also
 * holds lists of flagged events, cause statistics, two recommendation lists, and the uploaded and
 * archived file names. Analysis code fills it through setters and add methods, and shedFat can
 * drop the event list from the held log.
 */
package com.renvalor.diamondgc.entity;

import com.renvalor.common.entity.Recommendation;
import com.renvalor.diamondgc.solution.DiamondSolutionProvider;

import java.util.ArrayList;
import java.util.List;

public class GCAnalysisResult {
	private GCLog gcLog;
	private ConsecutiveFullGCStats consecutiveFullGCStats;
	private AcuteMemoryLeakStats amlStats;
	/**
	 * Boxed, so it stays null until setIsFrequentFullGC is called.
	 */
	private Boolean isFrequentFullGC;
	private JVMHeapStats jvmHeapSize;
	private List<DiamondSolutionProvider.Solution> frequentFullGCSolution;
	private String orignalFileName;
	private String archivedfilePath;
	/**
	 * Primitive, so it reads false until set.
	 */
	private boolean isMemoryLeak;
	private boolean isMetaSpaceMemoryLeak;
	private List<GCEvent> realTimeHigherThanUserAndSystem;
	private List<GCEvent> sysTimeHigherThanUser;
	private List<GCCauseDisplayData> gcCauseStats;
	private List<Recommendation> gcCauseRecommendations;
	private List<Recommendation> jvmHeapSizeRecommendations;
	
	/**
	 * Both recommendation lists start empty so the add methods can append without null checks; the
	 * setters can still replace them with null.
	 */
	public GCAnalysisResult(){
		gcCauseRecommendations = new ArrayList<Recommendation>();
		jvmHeapSizeRecommendations = new ArrayList<Recommendation>();
	}
	
	/**
	 * Clears the events of the held log to shrink the result. Any exception, including a
	 * NullPointerException when no log is set, is swallowed.
	 */
	public void shedFat(){
		try{
			gcLog.setGcEvents(null);
		}catch(Exception e){}
	}
	
	/**
	 * Null or empty input is ignored; otherwise items are appended to the current list, which
	 * throws NullPointerException if setGCCauseRecommendations stored null.
	 */
	public void addGCCauseRecommendations(List<Recommendation> newRecommendations) {
		if (newRecommendations == null || newRecommendations.size() == 0){
			return;
		}
		this.gcCauseRecommendations.addAll(newRecommendations);
	}
	
	/**
	 * Follows the same rules as addGCCauseRecommendations, for the heap-size list.
	 */
	public void addJVMHeapSizeRecommendations(List<Recommendation> newRecommendations) {
		if (newRecommendations == null || newRecommendations.size() == 0){
			return;
		}
		this.jvmHeapSizeRecommendations.addAll(newRecommendations);
	}
	
	
	public List<DiamondSolutionProvider.Solution> getFrequentFullGCSolution() {
		return frequentFullGCSolution;
	}

	public void setFrequentFullGCSolution(
			List<DiamondSolutionProvider.Solution> frequentFullGCSolution) {
		this.frequentFullGCSolution = frequentFullGCSolution;
	}

	public GCLog getGcLog() {
		return gcLog;
	}
	public void setGcLog(GCLog gcLog) {
		this.gcLog = gcLog;
	}

	
	/**
	 * The heap stats live in the field named jvmHeapSize.
	 */
	public JVMHeapStats getJVMHeapStats() {
		return jvmHeapSize;
	}

	public void setJVMHeapStats(JVMHeapStats jvmHeapSize) {
		this.jvmHeapSize = jvmHeapSize;
	}

	public ConsecutiveFullGCStats getConsecutiveFullGCStats() {
		return consecutiveFullGCStats;
	}

	public void setConsecutiveFullGCStats(
			ConsecutiveFullGCStats consecutiveFullGCStats) {
		this.consecutiveFullGCStats = consecutiveFullGCStats;
	}

	public Boolean getIsFrequentFullGC() {
		return isFrequentFullGC;
	}

	public void setIsFrequentFullGC(Boolean isFrequentFullGC) {
		this.isFrequentFullGC = isFrequentFullGC;
	}

	public String getOrignalFileName() {
		return orignalFileName;
	}

	public void setOriginalFileName(String orignalFileName) {
		this.orignalFileName = orignalFileName;
	}

	public String getArchivedfilePath() {
		return archivedfilePath;
	}

	public void setArchivedfilePath(String archivedfilePath) {
		this.archivedfilePath = archivedfilePath;
	}

	public boolean isMemoryLeak() {
		return isMemoryLeak;
	}

	/**
	 * Takes a Boolean but stores a primitive, so passing null throws NullPointerException on
	 * unboxing.
	 */
	public void setIsMemoryLeak(Boolean isMemoryLeak) {
		this.isMemoryLeak = isMemoryLeak;
	}

	public List<GCEvent> getRealTimeHigherThanUserAndSystem() {
		return realTimeHigherThanUserAndSystem;
	}

	public void setRealTimeHigherThanUserAndSystem(
			List<GCEvent> realTimeHigherThanUserAndSystem) {
		this.realTimeHigherThanUserAndSystem = realTimeHigherThanUserAndSystem;
	}

	public List<GCEvent> getSysTimeHigherThanUser() {
		return sysTimeHigherThanUser;
	}

	public void setSysTimeHigherThanUser(List<GCEvent> sysTimeHigherThanUser) {
		this.sysTimeHigherThanUser = sysTimeHigherThanUser;
	}

	public List<GCCauseDisplayData> getGcCauseStats() {
		return gcCauseStats;
	}

	public void setGcCauseStats(List<GCCauseDisplayData> gcCauseStats) {
		this.gcCauseStats = gcCauseStats;
	}

	/**
	 * Returns the live list, so changes made by a caller show up in this result.
	 */
	public List<Recommendation> getGCCauseRecommendations() {
		return gcCauseRecommendations;
	}

	public void setGCCauseRecommendations(
			List<Recommendation> recommendations) {
		this.gcCauseRecommendations = recommendations;
	}

	public List<Recommendation> getJvmHeapSizeRecommendations() {
		return jvmHeapSizeRecommendations;
	}

	public void setJvmHeapSizeRecommendations(
			List<Recommendation> jvmHeapSizeRecommendations) {
		this.jvmHeapSizeRecommendations = jvmHeapSizeRecommendations;
	}

	public AcuteMemoryLeakStats getAmlStats() {
		return amlStats;
	}

	public void setAmlStats(AcuteMemoryLeakStats amlStats) {
		this.amlStats = amlStats;
	}

	public boolean isMetaSpaceMemoryLeak() {
		return isMetaSpaceMemoryLeak;
	}

	public void setIsMetaSpaceMemoryLeak(boolean isMetaSpaceMemoryLeak) {
		this.isMetaSpaceMemoryLeak = isMetaSpaceMemoryLeak;
	}
}
