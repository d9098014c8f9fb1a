/*
 * Stand-in for Google Analytics v3's logger (see GoogleAnalytics). Hits are always logged by the
 * Tracker stand-in, so the level is only kept.
 */
package com.google.analytics.tracking.android;

public class Logger {

    public enum LogLevel {
        VERBOSE, INFO, WARNING, ERROR
    }

    private LogLevel level = LogLevel.INFO;

    public void setLogLevel(LogLevel level) {
        this.level = level;
    }
}
