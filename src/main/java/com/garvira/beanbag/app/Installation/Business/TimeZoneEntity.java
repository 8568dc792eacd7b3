/*
 * Mutable holder of three strings for a time zone: a display name, an id and a value. Each is
 * stored and returned unchanged and stays null until its setter runs.
 */
package com.garvira.beanbag.app.Installation.Business;

public class TimeZoneEntity {
	private String displayName;
	private String timeZoneID;
	private String timeZoneValue;
	
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getTimeZoneID() {
		return timeZoneID;
	}
	public void setTimeZoneID(String timeZoneID) {
		this.timeZoneID = timeZoneID;
	}
	public String getTimeZoneValue() {
		return timeZoneValue;
	}
	public void setTimeZoneValue(String timeZoneValue) {
		this.timeZoneValue = timeZoneValue;
	}

}
