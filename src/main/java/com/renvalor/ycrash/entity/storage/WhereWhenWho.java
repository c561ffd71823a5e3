package com.renvalor.ycrash.entity.storage;

/**
 * What an incident folder's path says: the org (who), the device (where), and the date and time
 * (when: yyyy, mm and dd as in the path, ts as HH-mm-ss).
 */
public class WhereWhenWho {
	public String ou;
	public String yyyy;
	public String mm;
	public String dd;
	public String de;
	public String ts;
}
