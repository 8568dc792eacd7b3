/*
 * Stand-in for Google Play services location (com.google.android.gms.location.LocationServices),
 * which needs the Play services app on a phone: the fused location API and the geofencing client,
 * both served by the platform's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }
}
