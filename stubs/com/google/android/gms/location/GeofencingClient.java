/*
 * Stand-in for Google Play services geofencing (com.google.android.gms.location.GeofencingClient),
 * which needs the Play services app on a phone. Added geofences are kept for the process (as Play
 * services keeps them for the app) under their request ids; the tasks complete at once. A new one
 * starts from the platform's last known fix; while any is kept, the fixes the platform's
 * LocationManager reports (passive provider) are checked against each circle, and an enter or exit
 * is reported by sending the geofence's PendingIntent with the extras GeofencingEvent.fromIntent
 * reads, as Play services does.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {

    static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    static final String EXTRA_GEOFENCE_IDS = "com.google.android.location.intent.extra.geofence_list";
    static final String EXTRA_TRIGGERING_LOCATION = "com.google.android.location.intent.extra.triggering_location";

    private static final class Registered {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final int initialTrigger;
        final long expiresAt;
        Boolean inside;

        Registered(Geofence geofence, PendingIntent pendingIntent, int initialTrigger) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
            this.expiresAt = geofence.expirationDuration == Geofence.NEVER_EXPIRE
                    ? Long.MAX_VALUE : System.currentTimeMillis() + geofence.expirationDuration;
        }
    }

    private static final Map<String, Registered> registered = new LinkedHashMap<>();
    private static Context monitorContext;
    private static android.location.LocationListener monitor;

    private final Context context;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    static synchronized Geofence getRegisteredGeofence(String requestId) {
        Registered entry = registered.get(requestId);
        return entry == null ? null : entry.geofence;
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        synchronized (GeofencingClient.class) {
            for (Geofence geofence : request.geofences) {
                registered.put(geofence.getRequestId(), new Registered(geofence, pendingIntent, request.initialTrigger));
            }
            if (monitor == null && !registered.isEmpty()) {
                monitorContext = context;
                monitor = new android.location.LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        checkTransitions(location);
                    }
                };
                locationManager().requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, monitor, Looper.getMainLooper());
            }
            // The new fences start inside or outside by the fix the platform already has.
            Location known = locationManager().getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (known != null) {
                checkTransitions(known);
            }
        }
        // No limit is kept on how many fences are registered; Play services refuses more than 100
        // per app with GEOFENCE_TOO_MANY_GEOFENCES.
        return new Task<>();
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        synchronized (GeofencingClient.class) {
            for (String requestId : requestIds) {
                registered.remove(requestId);
            }
            stopMonitorIfIdle();
        }
        return new Task<>();
    }

    private static LocationManager locationManager() {
        return (LocationManager) monitorContext.getSystemService(Context.LOCATION_SERVICE);
    }

    private static void stopMonitorIfIdle() {
        if (monitor != null && registered.isEmpty()) {
            locationManager().removeUpdates(monitor);
            monitor = null;
        }
    }

    private static synchronized void checkTransitions(Location location) {
        Map<PendingIntent, List<String>> entered = new LinkedHashMap<>();
        Map<PendingIntent, List<String>> exited = new LinkedHashMap<>();
        long now = System.currentTimeMillis();
        for (Iterator<Registered> it = registered.values().iterator(); it.hasNext(); ) {
            Registered entry = it.next();
            // A fence past its expiry is dropped only when the next fix comes in, so until then
            // getRegisteredGeofence still returns it; Play services removes it once the duration
            // ends.
            if (now >= entry.expiresAt) {
                it.remove();
                continue;
            }
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    entry.geofence.latitude, entry.geofence.longitude, distance);
            boolean inside = distance[0] <= entry.geofence.radius;
            int transition;
            if (entry.inside == null) {
                // The first fix reports only what the request's initial trigger asks for.
                transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                if ((entry.initialTrigger & transition) == 0) {
                    transition = 0;
                }
            } else if (inside != entry.inside) {
                transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            } else {
                transition = 0;
            }
            entry.inside = inside;
            if (transition != 0 && (entry.geofence.transitionTypes & transition) != 0) {
                Map<PendingIntent, List<String>> target = transition == Geofence.GEOFENCE_TRANSITION_ENTER ? entered : exited;
                if (!target.containsKey(entry.pendingIntent)) {
                    target.put(entry.pendingIntent, new ArrayList<String>());
                }
                target.get(entry.pendingIntent).add(entry.geofence.getRequestId());
            }
        }
        send(entered, Geofence.GEOFENCE_TRANSITION_ENTER, location);
        send(exited, Geofence.GEOFENCE_TRANSITION_EXIT, location);
        stopMonitorIfIdle();
    }

    private static void send(Map<PendingIntent, List<String>> byIntent, int transition, Location location) {
        for (Map.Entry<PendingIntent, List<String>> e : byIntent.entrySet()) {
            Intent fillIn = new Intent();
            fillIn.putExtra(EXTRA_TRANSITION, transition);
            fillIn.putStringArrayListExtra(EXTRA_GEOFENCE_IDS, new ArrayList<>(e.getValue()));
            fillIn.putExtra(EXTRA_TRIGGERING_LOCATION, location);
            try {
                e.getKey().send(monitorContext, 0, fillIn);
            } catch (PendingIntent.CanceledException ex) {
                // A cancelled PendingIntent can no longer be reached, as Play services drops it.
                registered.values().removeIf(r -> r.pendingIntent == e.getKey());
            }
        }
    }
}
