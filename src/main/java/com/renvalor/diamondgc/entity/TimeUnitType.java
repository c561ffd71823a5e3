package com.renvalor.diamondgc.entity;

/**
 * The unit GC times are shown in.
 */
public enum TimeUnitType {
	MS("ms", 1000f), SEC("sec", 1f);

	private final String displayText;
	private final float perSecond;

	TimeUnitType(String displayText, float perSecond) {
		this.displayText = displayText;
		this.perSecond = perSecond;
	}

	public String getDisplayText() {
		return displayText;
	}

	/**
	 * A time in seconds in the unit, e.g. 0.25 sec is 250 ms.
	 */
	public static float normalize(float seconds, TimeUnitType tu) {
		return seconds * tu.perSecond;
	}
}
