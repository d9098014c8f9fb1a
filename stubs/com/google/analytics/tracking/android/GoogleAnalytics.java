/*
 * Stand-in for Google Analytics v3 for Android, which no package registry serves. Trackers build
 * their hits for real, log them and never send them; see Tracker.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private Map<String, Tracker> trackers = new HashMap<String, Tracker>();
    private Logger logger = new Logger();
    boolean appOptOut;

    /**
     * The context is ignored here; GA v3 uses it to set up its storage and dispatch.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId, this);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }

    /** Nothing is ever sent, so a dry run changes nothing. */
    public void setDryRun(boolean dryRun) {
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public Logger getLogger() {
        return logger;
    }
}
