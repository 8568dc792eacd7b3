/*
 * Forwards each geofence transition broadcast, intent unchanged, to
 * GeofenceTransitionsJobIntentService for background work.
 */
package com.garvira.beanbag.app.Geofencing.View;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofenceTransitionsJobIntentService.enqueueWork(context, intent);
    }
}
