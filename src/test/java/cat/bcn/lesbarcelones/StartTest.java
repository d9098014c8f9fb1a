/*
 * Robolectric tests of app start-up. The first stores an analytics opt-out, runs
 * CustomApplication.onCreate by hand and checks through AppDriver that an event is dropped. It
 * then switches the preference back in the same process and checks that events go through again.
 * The second drives the first run up to the home fragment and checks its two featured POIs and its
 * district list.
 */
package cat.bcn.lesbarcelones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cat.bcn.lesbarcelones.Core.CustomApplication;

import com.google.analytics.tracking.android.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void aStoredTrackingOptOutHoldsFromTheStartAndLaterChangesStillCount() throws Exception {
        CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // True under "trackingPreference" means opted out, as the assertion after onCreate shows.
        prefs.edit().putBoolean("trackingPreference", true).commit();
        // A new process starts with analytics opted in until the app reads the stored choice.
        GoogleAnalytics.getInstance(app).setAppOptOut(false);
        app.onCreate();
        app.trackEvent("Menú", "Opted out");
        assertFalse(AppDriver.tracked("Opted out"));
        // SharedPreferences holds registered change listeners only weakly. If the app follows the
        // preference through such a listener, collecting garbage here makes the opt-in below fail
        // unless the app keeps its own reference to it.
        System.gc();
        prefs.edit().putBoolean("trackingPreference", false).commit();
        app.trackEvent("Menú", "Opted in");
        assertTrue(AppDriver.tracked("Opted in"));
    }

    @Test
    public void splashReachesHomeWithTwoFeaturedPoisAndTheTenDistricts() throws Exception {
        MainActivity main = AppDriver.firstRun(-1);
        View home = AppDriver.fragment(main, "HomeFragment").getView();
        String left = ((TextView) home.findViewById(R.id.home_destacados_left).findViewById(R.id.home_random_name_tv)).getText().toString();
        String right = ((TextView) home.findViewById(R.id.home_destacados_right).findViewById(R.id.home_random_name_tv)).getText().toString();
        assertNotEquals("", left);
        // Two non-empty, different names show that two distinct POIs were picked for the left and
        // right slots.
        assertNotEquals(left, right);
        assertEquals(10, ((ViewGroup) home.findViewById(R.id.list_distritos)).getChildCount());
    }
}
