/*
 * Plain getter and setter holder for one time zone's display name, value and ID strings, with no
 * logic or validation; each field stays null until its setter runs.
 */
package com.garvira.beanbag.app.Installation.Model;

public class TimeZoneEntity {

    private String displayName;
    private String timeZoneValue;
    private String timeZoneID;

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
