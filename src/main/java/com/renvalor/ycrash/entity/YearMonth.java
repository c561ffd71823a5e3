package com.renvalor.ycrash.entity;

/**
 * A calendar month; month runs from 1 to 12.
 */
public class YearMonth {
	private int year;
	private int month;

	public YearMonth(int year, int month) {
		this.year = year;
		this.month = month;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}
}
