package com.garvira.beanbag.app.Geofencing.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Geofence State entity.
 */

public class GeofenceStateEntity {

    /**
     * gateway mac id
     */
    @Expose
    @SerializedName("GMI")
    public long GatewayMacId;

    /**
     * geoFence state(enable,disable)
     */
    @Expose
    @SerializedName("GS")
    public int geoFenceState;

}
