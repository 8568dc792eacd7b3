/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.OnMapReadyCallback), which needs the Play
 * services app on a phone: called with the map once it is ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
