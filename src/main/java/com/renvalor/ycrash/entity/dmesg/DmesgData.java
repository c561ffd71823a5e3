package com.renvalor.ycrash.entity.dmesg;

import com.renvalor.common.entity.OSType;

/**
 * One kernel message: its time as printed (null when the line has none) and its text. A Windows
 * event log in wevtutil's text layout is kept whole in one raw entry, shown as it is.
 */
public class DmesgData {

	private OSType osType;
	private boolean rawData;
	private String timeStamp;
	private String description;

	public OSType getOsType() {
		return osType;
	}

	public void setOsType(OSType osType) {
		this.osType = osType;
	}

	public boolean isRawData() {
		return rawData;
	}

	public void setRawData(boolean rawData) {
		this.rawData = rawData;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
