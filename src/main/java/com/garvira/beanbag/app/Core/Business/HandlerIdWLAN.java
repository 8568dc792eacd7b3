/*
 * Handler ids 1 to 4 for WLAN station and access-point operations; there is no None constant, so
 * no id 0.
 */
package com.garvira.beanbag.app.Core.Business;

public enum HandlerIdWLAN {
    SetStationModeCredentials(1),

    GetStationModeSignalLevel(2),

    StartAccessPointMode(3),

    StopAccessPointMode(4);

    private int stationMode;

    HandlerIdWLAN(int id) {
        stationMode = id;
    }

    public Integer getValue() {
        return stationMode;
    }
}
