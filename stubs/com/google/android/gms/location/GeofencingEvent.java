/*
 * Stand-in for Google Play services geofencing (com.google.android.gms.location.GeofencingEvent):
 * reads the transition and the triggering geofences from the intent GeofencingClient sends.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the transition and the ids put in the intent by this stub's GeofencingClient; an id that
 * client has not registered gives a geofence holding only that id.
 */
public class GeofencingEvent {

    private static final String EXTRA_ERROR_CODE = "gms.error_code";

    private final int errorCode;
    private final int geofenceTransition;
    private final List<Geofence> triggeringGeofences = new ArrayList<>();

    private GeofencingEvent(Intent intent) {
        errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        geofenceTransition = intent.getIntExtra(GeofencingClient.EXTRA_TRANSITION, -1);
        ArrayList<String> ids = intent.getStringArrayListExtra(GeofencingClient.EXTRA_GEOFENCE_IDS);
        if (ids != null) {
            for (String id : ids) {
                Geofence geofence = GeofencingClient.getRegisteredGeofence(id);
                triggeringGeofences.add(geofence != null ? geofence : new Geofence.Builder().setRequestId(id).build());
            }
        }
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return geofenceTransition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
