/*
 * Stand-in for Google Analytics v3's tracker (see GoogleAnalytics): each hit gets the tracking id
 * and is logged under the tag "GAV3"; nothing leaves the device. After an opt-out hits are dropped.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private String trackingId;
    private GoogleAnalytics analytics;

    Tracker(String trackingId, GoogleAnalytics analytics) {
        this.trackingId = trackingId;
        this.analytics = analytics;
    }

    public void send(Map<String, String> params) {
        if (analytics.appOptOut) {
            return;
        }
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("&tid", trackingId);
        Log.i("GAV3", "hit " + hit);
    }
}
