/*
 * Stand-in for Google Play services analytics (com.google.android.gms.analytics): a tracker made
 * from a tracker configuration resource. The app calls no member on it.
 */
package com.google.android.gms.analytics;

public class Tracker {

    private final int configResId;

    Tracker(int configResId) {
        this.configResId = configResId;
    }
}
