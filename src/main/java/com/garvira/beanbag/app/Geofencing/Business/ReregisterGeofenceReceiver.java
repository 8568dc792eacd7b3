/*
 * Rebuilds and registers the stored geofences after a boot, or after a provider change when the
 * network location provider is on. onReceive stores the context. createGeofences then walks the
 * stored GeofenceEntity records, turns each one whose home can be found into a circle around that
 * home's coordinates, and registers it through the geofencing client. getGeofencingRequest wraps
 * the accumulated list, and getGeofencePendingIntent supplies one cached broadcast target for
 * transitions.
 */
package com.garvira.beanbag.app.Geofencing.Business;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.content.PermissionChecker;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.app.Core.Model.Home;
import com.garvira.beanbag.app.Geofencing.Model.GeofenceEntity;
import com.garvira.beanbag.app.Geofencing.View.GeofenceBroadcastReceiver;
import com.garvira.beanbag.app.Geofencing.View.GeofenceTransitionsJobIntentService;

import java.util.ArrayList;

/**
 * Registers the stored geofences again when the location providers change
 * or the device has booted.
 */
public class ReregisterGeofenceReceiver extends BroadcastReceiver {

    private GeofencingClient mGeofencingClient;
    private static final String LOG_TAG = GeofenceTransitionsJobIntentService.class.getSimpleName();
    private PendingIntent mGeofencePendingIntent;
    /**
     * Set at the start of onReceive. createGeofences and getGeofencePendingIntent read it, so they
     * must not run before that.
     */
    private Context context;
    /**
     * Grows with each geofence built and is never cleared during or between calls.
     */
    private ArrayList<Geofence> mGeofenceList = new ArrayList<Geofence>();

    @Override
    public void onReceive(Context context, final Intent intent) {
        this.context = context;
        BBLogger.debug("ReregisterGeofenceReceiver", "onReceive");
        if (intent.getAction()
                .matches("android.location.PROVIDERS_CHANGED")) {

            LocationManager service = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            boolean enabledGPS = service
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean enabledWiFi = service
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Only the network provider decides; with it off, nothing is registered.
            if (enabledWiFi) {
                BBLogger.debug("ReregisterGeofenceReceiver", "location on");
                BBLogger.debug("ReregisterGeofenceReceiver", "createGeofences");
                createGeofences();
            } else {
                BBLogger.debug("ReregisterGeofenceReceiver", "location off");
            }

        } else {
            // Either boot broadcast triggers registration.
            if (intent.getAction()
                    .matches("android.intent.action.LOCKED_BOOT_COMPLETED") || intent.getAction()
                    .matches("android.intent.action.BOOT_COMPLETED")) {
                BBLogger.debug("Geofence", "reboot");
                createGeofences();
            }

        }
    }

    private void createGeofences() {

        mGeofencingClient = LocationServices.getGeofencingClient(context);

        for (GeofenceEntity e : GeofenceEntity.getGeofences()) {
            // Entities with no gateway MAC id are skipped. A non-numeric id makes Long.parseLong
            // throw NumberFormatException.
            if (e.gatewayMacId == null || e.gatewayMacId.equals(""))
                continue;

            Home home = Home.getByGatewayMacId(Long.parseLong(e.gatewayMacId));
            if (home == null) {
                BBLogger.debug("Geofence", "home not found");
                continue;
            }
            mGeofenceList.add(new Geofence.Builder()
                    // Set the request ID of the geofence. This is a string to identify this
                    // request.
                    .setRequestId("" + e.gatewayMacId)

                    .setCircularRegion(
                            home.getLatitude(),
                            home.getLongitude(),
                            e.radius
                    )
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    // Set the transition types of interest. Alerts are only generated for these
                    // transitions. We track entry and exit transitions.
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                            Geofence.GEOFENCE_TRANSITION_EXIT)

                    // Create the geofence.
                    .build());
            // Without fine location permission the whole method returns, so no later entity is
            // registered either. Coarse permission alone is not enough here.
            if (PermissionChecker.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PermissionChecker.PERMISSION_GRANTED) {
                return;
            }

            // Each call sends the whole list built so far. For example, with two valid entities
            // the first call adds one geofence and the second adds both, and the repeated request
            // id replaces the earlier one.
            mGeofencingClient.addGeofences(getGeofencingRequest(), getGeofencePendingIntent());
            BBLogger.debug("ReregisterGeofenceReceiver", "createGeofences sucess -- " + e.gatewayMacId);
        }
    }

    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // no initial trigger
        builder.setInitialTrigger(0);
        builder.addGeofences(mGeofenceList);
        return builder.build();
    }

    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        // We use FLAG_UPDATE_CURRENT so that we get the same pending intent back when
        // calling addGeofences() and removeGeofences().
        mGeofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        return mGeofencePendingIntent;
    }

}
