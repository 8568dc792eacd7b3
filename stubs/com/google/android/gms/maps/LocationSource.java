/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.LocationSource), which needs the Play
 * services app on a phone: the location listener interface the app implements.
 */
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
