/*
 * Names five geofence states: none, enter, exit, enable and disable.
 */
package com.garvira.beanbag.app.Geofencing.Business;

public enum GeofenceState {
    NONE,
    ENTER,
    EXIT,
    ENABLE,
    DISABLE
}
