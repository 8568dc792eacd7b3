/*
 * Stand-in for Google Play services (com.google.android.gms.common), which needs the Play services
 * app on a phone. The stand-ins in stubs/com/google serve the Play services APIs the app uses, so
 * they are always available.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
