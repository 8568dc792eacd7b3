/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.CameraUpdateFactory), which needs the Play
 * services app on a phone: makes camera moves.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * The width and height are those of the map as the caller sees it; the stand-in's view fits
     * the bounds into its own size.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
