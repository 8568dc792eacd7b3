/*
 * Stand-in for Google Play services analytics (com.google.android.gms.analytics), which needs the
 * Play services app on a phone: a tracker made from a tracker configuration resource. It keeps the
 * current screen name and the hits sent, with that screen name set on each; nothing leaves the
 * phone.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final int configResId;
    private String screenName;
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        synchronized (sentHits) {
            sentHits.add(hit);
        }
    }
}
