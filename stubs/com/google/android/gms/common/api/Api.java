/*
 * Stand-in for Google Play services (com.google.android.gms.common.api): the handle of an API
 * added to a GoogleApiClient (LocationServices.API).
 */
package com.google.android.gms.common.api;

public final class Api {
}
