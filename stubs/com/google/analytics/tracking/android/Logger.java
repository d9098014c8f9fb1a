/*
 * Stand-in for Google Analytics v3's logger (see GoogleAnalytics). Hits are always logged by the
 * Tracker stand-in, so the level changes nothing.
 */
package com.google.analytics.tracking.android;

public class Logger {

    public enum LogLevel {
        VERBOSE, INFO, WARNING, ERROR
    }

    public void setLogLevel(LogLevel level) {
    }
}
