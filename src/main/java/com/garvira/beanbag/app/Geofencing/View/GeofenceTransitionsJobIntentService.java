/*
 * Background job that turns geofence events into cloud state updates. enqueueWork queues the
 * intent under a fixed job id, and onHandleWork later parses it into a GeofencingEvent. Error
 * events are dropped. An enter or exit transition is mapped to a GeofenceState, and one
 * state-change request is then issued per triggering geofence. The outcome of each request is only
 * logged.
 */
package com.garvira.beanbag.app.Geofencing.View;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.sdkcontroller.IServiceCallback;
import com.garvira.beanbag.app.Geofencing.Business.GeofenceState;
import com.garvira.beanbag.app.Geofencing.Controller.GeofenceController;

/**
 * Reports geofence transitions to the cloud. Each triggering geofence's request id is the gateway
 * mac id it was registered for; an enter or exit is sent as that gateway's geofence state.
 */
public class GeofenceTransitionsJobIntentService extends JobIntentService {

    private static final String LOG_TAG = GeofenceTransitionsJobIntentService.class.getSimpleName();

    /**
     * JobIntentService needs one constant id for all work queued to the same service class, so
     * this value must not change between calls.
     */
    static final int JOB_ID = 573;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, GeofenceTransitionsJobIntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An error event is logged with its code and dropped, with no retry.
        if (geofencingEvent.hasError()) {
            BBLogger.error(LOG_TAG, "Geofencing error " + geofencingEvent.getErrorCode());
            return;
        }

        GeofenceState geofenceState;
        // Only enter and exit are reported; any other transition value, such as dwell, is logged
        // and ignored.
        switch (geofencingEvent.getGeofenceTransition()) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                geofenceState = GeofenceState.ENTER;
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                geofenceState = GeofenceState.EXIT;
                break;
            default:
                BBLogger.debug(LOG_TAG, "Geofence transition not handled " + geofencingEvent.getGeofenceTransition());
                return;
        }

        for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
            // The request id must be a decimal gateway mac id. Long.parseLong below throws on
            // anything else and ends the loop for the remaining geofences.
            final String macId = geofence.getRequestId();
            BBLogger.debug(LOG_TAG, "Geofence " + geofenceState + " for " + macId);
            // Each triggering geofence gets its own request, so two gateways' fences triggered
            // together send two updates. The mac id is final so the anonymous callback can use it
            // in its log lines.
            GeofenceController.getInstance(getApplicationContext(), null).geoFenceStateChangeRequest(Long.parseLong(macId), geofenceState, new IServiceCallback() {
                @Override
                public void onSuccess(Object response) {
                    BBLogger.debug(LOG_TAG, "Geofence state sent for " + macId);
                }

                @Override
                public void onFailure(int code, String message) {
                    BBLogger.error(LOG_TAG, "Geofence state not sent for " + macId + ": " + code + " " + message);
                }
            });
        }
    }
}
