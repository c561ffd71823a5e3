package com.renvalor.diamondgc.entity;

import com.renvalor.diamondgc.entity.z.ZDetail;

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
}
