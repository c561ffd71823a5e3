/*
 * Holds one report's GC statistics as a plain bean: each field is filled by its setter and read
 * back by its getter, with no computing, parsing or checking in between. Every value is a String,
 * so figures must already be formatted, with any units, before they are set, and each field stays
 * null until its setter runs. The minor and full groups carry the same eight figures: count,
 * reclaimed size, total, average, its standard deviation, minimum, maximum and average interval.
 */
package com.renvalor.diamondgc.api.pojo;

/**
 * GC statistics of a log, each written as text: sizes, rates, counts and times of minor (young) and full GCs.
 */
public class GCStatistics {
	/**
	 * The start and end are kept as text, so nothing here checks that the end comes after the
	 * start.
	 */
	private String startTimestamp;
	private String endTimestamp;
	/**
	 * These span-wide figures are stored independently, so changing one never updates another; a
	 * caller that changes the duration must also set any rate it affects.
	 */
	private String totalCreatedBytes;
	private String totalPromotedSize;
	private String measurementDuration;
	private String avgAllocationRate;
	private String avgPromotionRate;
	/**
	 * The minor figures share no checks, so a count of "0" can sit beside non-empty time values.
	 */
	private String minorGCCount;
	private String minorGCReclaimedSize;
	private String minorGCTotalTime;
	private String minorGCAvgTime;
	private String minorGCAvgTimeStdDeviation;
	private String minorGCMinTime;
	private String minorGCMaxTime;
	private String minorGCIntervalAvgTime;
	/**
	 * The full-GC group mirrors the minor one field for field, so a change to one group's fields
	 * usually needs the same change in the other.
	 */
	private String fullGCCount;
	private String fullGCReclaimedSize;
	private String fullGCTotalTime;
	private String fullGCAvgTime;
	private String fullGCAvgTimeStdDeviation;
	private String fullGCMinTime;
	private String fullGCMaxTime;
	private String fullGCIntervalAvgTime;

	/**
	 * Getters return the stored String as it is, or null if its setter has not run.
	 */
	public String getStartTimestamp() {
		return startTimestamp;
	}

	/**
	 * Setters overwrite the value without validation, and passing null clears it.
	 */
	public void setStartTimestamp(String startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public String getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(String endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	public String getTotalCreatedBytes() {
		return totalCreatedBytes;
	}

	public void setTotalCreatedBytes(String totalCreatedBytes) {
		this.totalCreatedBytes = totalCreatedBytes;
	}

	public String getTotalPromotedSize() {
		return totalPromotedSize;
	}

	public void setTotalPromotedSize(String totalPromotedSize) {
		this.totalPromotedSize = totalPromotedSize;
	}

	public String getMeasurementDuration() {
		return measurementDuration;
	}

	public void setMeasurementDuration(String measurementDuration) {
		this.measurementDuration = measurementDuration;
	}

	public String getAvgAllocationRate() {
		return avgAllocationRate;
	}

	public void setAvgAllocationRate(String avgAllocationRate) {
		this.avgAllocationRate = avgAllocationRate;
	}

	public String getAvgPromotionRate() {
		return avgPromotionRate;
	}

	public void setAvgPromotionRate(String avgPromotionRate) {
		this.avgPromotionRate = avgPromotionRate;
	}

	public String getMinorGCCount() {
		return minorGCCount;
	}

	public void setMinorGCCount(String minorGCCount) {
		this.minorGCCount = minorGCCount;
	}

	public String getMinorGCReclaimedSize() {
		return minorGCReclaimedSize;
	}

	public void setMinorGCReclaimedSize(String minorGCReclaimedSize) {
		this.minorGCReclaimedSize = minorGCReclaimedSize;
	}

	public String getMinorGCTotalTime() {
		return minorGCTotalTime;
	}

	public void setMinorGCTotalTime(String minorGCTotalTime) {
		this.minorGCTotalTime = minorGCTotalTime;
	}

	public String getMinorGCAvgTime() {
		return minorGCAvgTime;
	}

	public void setMinorGCAvgTime(String minorGCAvgTime) {
		this.minorGCAvgTime = minorGCAvgTime;
	}

	public String getMinorGCAvgTimeStdDeviation() {
		return minorGCAvgTimeStdDeviation;
	}

	public void setMinorGCAvgTimeStdDeviation(String minorGCAvgTimeStdDeviation) {
		this.minorGCAvgTimeStdDeviation = minorGCAvgTimeStdDeviation;
	}

	public String getMinorGCMinTime() {
		return minorGCMinTime;
	}

	public void setMinorGCMinTIme(String minorGCMinTime) {
		this.minorGCMinTime = minorGCMinTime;
	}

	public String getMinorGCMaxTime() {
		return minorGCMaxTime;
	}

	public void setMinorGCMaxTime(String minorGCMaxTime) {
		this.minorGCMaxTime = minorGCMaxTime;
	}

	public String getMinorGCIntervalAvgTime() {
		return minorGCIntervalAvgTime;
	}

	public void setMinorGCIntervalAvgTime(String minorGCIntervalAvgTime) {
		this.minorGCIntervalAvgTime = minorGCIntervalAvgTime;
	}

	public String getFullGCCount() {
		return fullGCCount;
	}

	public void setFullGCCount(String fullGCCount) {
		this.fullGCCount = fullGCCount;
	}

	public String getFullGCReclaimedSize() {
		return fullGCReclaimedSize;
	}

	public void setFullGCReclaimedSize(String fullGCReclaimedSize) {
		this.fullGCReclaimedSize = fullGCReclaimedSize;
	}

	public String getFullGCTotalTime() {
		return fullGCTotalTime;
	}

	public void setFullGCTotalTime(String fullGCTotalTime) {
		this.fullGCTotalTime = fullGCTotalTime;
	}

	public String getFullGCAvgTime() {
		return fullGCAvgTime;
	}

	public void setFullGCAvgTime(String fullGCAvgTime) {
		this.fullGCAvgTime = fullGCAvgTime;
	}

	public String getFullGCAvgTimeStdDeviation() {
		return fullGCAvgTimeStdDeviation;
	}

	public void setFullGCAvgTimeStdDeviation(String fullGCAvgTimeStdDeviation) {
		this.fullGCAvgTimeStdDeviation = fullGCAvgTimeStdDeviation;
	}

	public String getFullGCMinTime() {
		return fullGCMinTime;
	}

	public void setFullGCMinTIme(String fullGCMinTime) {
		this.fullGCMinTime = fullGCMinTime;
	}

	public String getFullGCMaxTime() {
		return fullGCMaxTime;
	}

	public void setFullGCMaxTime(String fullGCMaxTime) {
		this.fullGCMaxTime = fullGCMaxTime;
	}

	public String getFullGCIntervalAvgTime() {
		return fullGCIntervalAvgTime;
	}

	public void setFullGCIntervalAvgTime(String fullGCIntervalAvgTime) {
		this.fullGCIntervalAvgTime = fullGCIntervalAvgTime;
	}
}
