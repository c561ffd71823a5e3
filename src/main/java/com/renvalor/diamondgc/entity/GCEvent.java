package com.renvalor.diamondgc.entity;

import com.renvalor.diamondgc.entity.z.ZDetail;

import java.text.SimpleDateFormat;

/**
 * One GC event (for ZGC one whole cycle). Sizes are in KB, times in seconds.
 */
public class GCEvent {
	private GCEventCalendar when;
	private GCTime gcTime;
	private GCEventType gcEventType;
	private GCEventSubType gcEventSubType;
	private GCCauseType gcCauseType;
	private EventHeapSize overallSize;
	private EventHeapSize metaSpaceSize;
	private UCCR metaSpaceUCCR;
	private ZDetail zDetail;

	public GCEventCalendar getWhen() {
		return when;
	}

	public void setWhen(GCEventCalendar when) {
		this.when = when;
	}

	public GCTime getGcTime() {
		return gcTime;
	}

	public void setGcTime(GCTime gcTime) {
		this.gcTime = gcTime;
	}

	public GCEventType getGcEventType() {
		return gcEventType;
	}

	public GCEventSubType getGcEventSubType() {
		return gcEventSubType;
	}

	public GCCauseType getGCCauseType() {
		return gcCauseType;
	}

	public void setGCCauseType(GCCauseType gcCauseType) {
		this.gcCauseType = gcCauseType;
	}

	public EventHeapSize getOverallSize() {
		return overallSize;
	}

	public void setOverallSize(EventHeapSize overallSize) {
		this.overallSize = overallSize;
	}

	public EventHeapSize getMetaSpaceSize() {
		return metaSpaceSize;
	}

	public UCCR getMetaSpaceUCCR() {
		return metaSpaceUCCR;
	}

	public void setMetaSpaceUCCR(UCCR metaSpaceUCCR) {
		this.metaSpaceUCCR = metaSpaceUCCR;
	}

	public ZDetail getZDetail() {
		return zDetail;
	}

	public ZDetail getOrCreateZDetail() {
		if (zDetail == null) {
			zDetail = new ZDetail();
		}
		return zDetail;
	}

	/**
	 * Whether the event's time is a date and time of day (not time since the JVM started).
	 */
	public Boolean isWhenAbsolute() {
		return when != null && when.getDateFormat() == GCEventDateFormat.ABSOLUTE;
	}

	/**
	 * The offset of an absolute time from UTC, e.g. "+0530"; null for other times.
	 */
	public String getTimeZoneStr() {
		if (!isWhenAbsolute()) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("Z");
		format.setTimeZone(when.getWhen().getTimeZone());
		return format.format(when.getWhen().getTime());
	}

	/**
	 * Perm gen is gone since Java 8, so the logs read have none.
	 */
	public EventHeapSize getPermGenSize() {
		return null;
	}
}
