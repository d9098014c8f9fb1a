/*
 * Sets up Google Analytics once, when the process starts, and exposes the tracker through static
 * getters and two send helpers. onCreate calls initializeGa. That method gets the tracker for the
 * configured property, applies the dry-run flag and log level, and sets the app-wide opt-out from
 * trackingPreference in the default shared preferences. A registered listener then keeps the
 * opt-out in step with later changes to that preference. The static fields stay null until
 * onCreate has run, so the getters and helpers depend on the application having been created
 * first.
 */
package cat.bcn.lesbarcelones.Core;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.Map;

/**
 * Application customized for this project to support basic Analytics logging.
 */
public class CustomApplication extends Application {

    private static final boolean GA_IS_DRY_RUN = false;
    private static final String GA_PROPERTY_ID = "UA-00000000-0";
    private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.WARNING;
    private static final int GA_DISPATCH_PERIOD = 30;

    private static final String TRACKING_PREF_KEY = "trackingPreference";

    /**
     * Google Analytics
     */
    private static GoogleAnalytics mGa;
    private static Tracker mTracker;
    private SharedPreferences.OnSharedPreferenceChangeListener trackingListener;

    /**
     * initialize Google Analytics and the tracking opt-out listener
     */
    private void initializeGa() {
        mGa = GoogleAnalytics.getInstance(this);
        mTracker = mGa.getTracker(GA_PROPERTY_ID);
        mGa.setDryRun(GA_IS_DRY_RUN);
        mGa.getLogger().setLogLevel(GA_LOG_VERBOSITY);

        SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The default is false, so tracking stays on until the user sets the preference to true.
        mGa.setAppOptOut(userPrefs.getBoolean(TRACKING_PREF_KEY, false));

        // Preferences hold their listeners weakly, so the field keeps this one alive.
        trackingListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Only trackingPreference changes the opt-out, and true opts out, as at startup.
                if (key.equals(TRACKING_PREF_KEY)) {
                    GoogleAnalytics.getInstance(getApplicationContext()).
                            setAppOptOut(sharedPreferences.getBoolean(key, false));
                }
            }
        };
        userPrefs.registerOnSharedPreferenceChangeListener(trackingListener);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initializeGa();
    }

    public static Tracker getGaTracker() {
        return mTracker;
    }

    public static GoogleAnalytics getGaInstance() {
        return mGa;
    }

    public void trackView(String screeName) {
        // "&cd" is the screen-name parameter of the Analytics measurement protocol, so the view is
        // recorded under screeName.
        Map<String, String> properties = MapBuilder.createAppView().set("&cd", screeName).build();
        mTracker.send(properties);
    }

    public void trackEvent(String action, String label) {
        // The category is always "button_press", the action and label come from the caller, and no
        // value is sent.
        Map<String, String> properties = MapBuilder.createEvent(action, "button_press", label, null).build();
        mTracker.send(properties);
    }

}
