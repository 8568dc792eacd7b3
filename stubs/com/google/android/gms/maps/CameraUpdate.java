/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.CameraUpdate), which needs the Play
 * services app on a phone: the area a camera move shows.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }
}
