/*
 * Stand-in for Google Play services analytics (com.google.android.gms.analytics): builds the
 * parameters of a hit sent through a Tracker.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
