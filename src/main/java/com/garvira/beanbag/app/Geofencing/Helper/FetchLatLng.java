/*
 * Interface for reading the map areas, the current position and the polyline from whatever holds
 * the map state.
 */
package com.garvira.beanbag.app.Geofencing.Helper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

/**
 * Interface to fetch all the attributes
 */
public interface FetchLatLng {

    List<MapAreaWrapper> getListArea();

    LatLng getCurrentLatLng();

    Polyline getPolyLine();
}
