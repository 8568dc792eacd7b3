/*
 * Stand-in for Google Play services (com.google.android.gms.common), which needs the Play services
 * app on a phone: the connection result codes the app reads.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
}
