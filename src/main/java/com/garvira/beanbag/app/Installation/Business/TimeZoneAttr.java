/*
 * Plain mutable holder for a start/end pair of calendar fields (month, week number, day of week,
 * time of day) plus two int values, TzDST and TzNonDST. Setters store values as given with no
 * checks, so any range rules belong to the code that fills or reads the object.
 */
package com.garvira.beanbag.app.Installation.Business;

public class TimeZoneAttr {
	/**
	 * The eight schedule fields are bytes, so each holds only -128 to 127, and an int cast down to
	 * byte wraps. Every field stays zero until it is set.
	 */
	private byte DayOfWeekEnd;
	private byte DayOfWeekStart;
	private byte MonthEnd;
	private byte MonthStart;
	private byte TimeOfDayEnd;
	private byte TimeOfDayStart;
	private int TzDST;	
	private byte WeekNumberEnd;
	private byte WeekNumberStart;
	private int TzNonDST;	
	public byte getDayOfWeekEnd() {
		return DayOfWeekEnd;
	}
	public void setDayOfWeekEnd(byte dayOfWeekEnd) {
		DayOfWeekEnd = dayOfWeekEnd;
	}
	public byte getDayOfWeekStart() {
		return DayOfWeekStart;
	}
	public void setDayOfWeekStart(byte dayOfWeekStart) {
		DayOfWeekStart = dayOfWeekStart;
	}
	public byte getMonthEnd() {
		return MonthEnd;
	}
	public void setMonthEnd(byte monthEnd) {
		MonthEnd = monthEnd;
	}
	public byte getMonthStart() {
		return MonthStart;
	}
	public void setMonthStart(byte monthStart) {
		MonthStart = monthStart;
	}
	public byte getTimeOfDayEnd() {
		return TimeOfDayEnd;
	}
	public void setTimeOfDayEnd(byte timeOfDayEnd) {
		TimeOfDayEnd = timeOfDayEnd;
	}
	public byte getTimeOfDayStart() {
		return TimeOfDayStart;
	}
	public void setTimeOfDayStart(byte timeOfDayStart) {
		TimeOfDayStart = timeOfDayStart;
	}
	public int getTzDST() {
		return TzDST;
	}
	public void setTzDST(int tzDST) {
		TzDST = tzDST;
	}
	public byte getWeekNumberEnd() {
		return WeekNumberEnd;
	}
	public void setWeekNumberEnd(byte weekNumberEnd) {
		WeekNumberEnd = weekNumberEnd;
	}
	public byte getWeekNumberStart() {
		return WeekNumberStart;
	}
	public void setWeekNumberStart(byte weekNumberStart) {
		WeekNumberStart = weekNumberStart;
	}
	public int getTzNonDST() {
		return TzNonDST;
	}
	public void setTzNonDST(int tzNonDST) {
		TzNonDST = tzNonDST;
	}
}
