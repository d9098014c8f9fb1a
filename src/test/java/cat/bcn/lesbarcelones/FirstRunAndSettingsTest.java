/*
 * Robolectric tests drive SplashActivity, SettingsActivity and MainActivity through the shared
 * AppDriver helpers, then check what first and later starts leave behind: stored preferences,
 * copied files, the next started activity, dialogs, toasts and drawer state. Each test starts from
 * an AppDriver call (freshInstall, main or firstRun) that sets the starting state, and uses
 * AppDriver.wait to let scheduled work run before reading the shadows. Language choice lives in
 * two preference keys, localePreference and nextLocalePreference, and a pending value must last
 * until the next SplashActivity start. Tests share the SingletonApp.INSTANCE singleton, so a test
 * that counts districts clears its list first.
 */
package cat.bcn.lesbarcelones;

import static cat.bcn.lesbarcelones.AppDriver.drawer;
import static cat.bcn.lesbarcelones.AppDriver.fragment;
import static cat.bcn.lesbarcelones.AppDriver.tap;
import static cat.bcn.lesbarcelones.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.FileUtils;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstRunAndSettingsTest {

    @Test
    public void firstRunStoresDefaultsCopiesItsFilesAndOpensSettingsAfterThreeSeconds() throws Exception {
        // Starting from freshInstall sends SplashActivity down its first-run branch; the stored
        // defaults and copied files below are only checked for that branch.
        AppDriver.freshInstall();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Preferences are read back with a null fallback, so a default that was never written
        // shows up as null rather than as some other string.
        assertEquals("ca", Utils.getValueFromSharedPreferences(splash, "localePreference", null));
        assertEquals("true", Utils.getValueFromSharedPreferences(splash, "no_estas_en_bcn", null));
        // One image, the district list JSON and the map file are sampled to show that the bundled
        // files are already on external storage before any wait runs.
        assertTrue(FileUtils.getExternalFile("lesbarcelones/images/poi101@2x.jpg").isFile());
        assertTrue(FileUtils.getExternalFile("lesbarcelones/distritos_disponibles.json").isFile());
        assertTrue(FileUtils.getExternalFile("lesbarcelones/bcn.map").isFile());
        // Two waits leave nothing started and one more starts settings, which pins the splash
        // delay to exactly three driver steps: a shorter delay fails the null check and a longer
        // one fails the next read.
        AppDriver.wait(2);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        AppDriver.wait(1);
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The extra is read with a false fallback, so this fails if the splash leaves first_time
        // out.
        assertTrue(settings.getBooleanExtra("first_time", false));
    }

    @Test
    public void theFirstRunsLanguageIsSavedAtOnceAndAppliedOnLeavingSettings() throws Exception {
        AppDriver.freshInstall();
        // Passing -1 gives a connection type that is neither wifi nor mobile, so the later wifi
        // and mobile-data update branches are not in play here.
        AppDriver.network(-1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppDriver.wait(3);
        SettingsActivity settings = AppDriver.next(splash, SettingsActivity.class);
        // In first-run settings, tapping the Spanish row writes localePreference at once and keeps
        // the restart notice hidden, unlike the drawer settings in the next test.
        tap(settings.findViewById(R.id.es_rl));
        assertEquals("es", Utils.getValueFromSharedPreferences(settings, "localePreference", null));
        assertEquals(View.GONE, settings.findViewById(R.id.settings_restart).getVisibility());
        // Leaving settings with back opens MainActivity; the district description and a string
        // resource are then both expected in Spanish, so the saved locale must reach the loaded
        // data as well as the resources.
        settings.onBackPressed();
        MainActivity main = AppDriver.next(settings, MainActivity.class);
        assertEquals("El núcleo antiguo de la ciudad, entre el puerto y el Eixample.",
                SingletonApp.INSTANCE.getLstDistritos().get(0).getDescription());
        assertEquals("Distritos", main.getString(R.string.distritos));
    }

    @Test
    public void fromTheDrawerAnotherLanguageWaitsForTheNextStartAndSaysSo() throws Exception {
        // The activity from AppDriver.main is expected to run in Catalan, which is why the Catalan
        // tick is the visible one before any tap.
        MainActivity main = AppDriver.main();
        drawer(main, MainActivity.SETTINGS);
        View settings = fragment(main, "Settings").getView();
        View restart = settings.findViewById(R.id.settings_restart);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ca_img).getVisibility());
        // From the drawer, choosing another language only moves the tick and shows the restart
        // notice; choosing the current language again hides the notice.
        tap(settings.findViewById(R.id.en_rl));
        assertEquals(View.VISIBLE, restart.getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.en_img).getVisibility());
        tap(settings.findViewById(R.id.ca_rl));
        assertEquals(View.GONE, restart.getVisibility());
        // After this tap localePreference still holds ca while nextLocalePreference holds en, so
        // the switch stays pending.
        tap(settings.findViewById(R.id.en_rl));
        assertEquals("ca", Utils.getValueFromSharedPreferences(main, "localePreference", null));
        assertEquals("en", Utils.getValueFromSharedPreferences(main, "nextLocalePreference", null));

        // A fresh SplashActivity start copies the pending language into localePreference, and the
        // singleton's getLocale then reports 1 for en.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("en", Utils.getValueFromSharedPreferences(main, "localePreference", null));
        assertEquals(1, SingletonApp.INSTANCE.getLocale());
    }

    @Test
    public void settingsTabsVersionAndTheLastUpdateDate() throws Exception {
        MainActivity main = AppDriver.main();
        drawer(main, MainActivity.SETTINGS);
        View settings = fragment(main, "Settings").getView();
        // With no LAST_UPDATE stored, the last-update label is an empty string rather than a
        // placeholder text.
        assertEquals("", text(settings, R.id.settings_last_update));
        // The info and preferences buttons act as tabs: the tapped one shows its panel, hides the
        // other and is marked selected.
        tap(settings.findViewById(R.id.setting_info_btn));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_info).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.settings_setting).getVisibility());
        assertTrue(settings.findViewById(R.id.setting_info_btn).isSelected());
        // The version label is checked in Catalan, the language AppDriver.main leaves active.
        assertEquals("Versió 1.0", text(settings, R.id.settings_version));
        tap(settings.findViewById(R.id.setting_pref_btn));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_setting).getVisibility());

        // Opening settings again from the drawer rebuilds the fragment, so the label is read
        // afresh from the stored numeric string and shown with its Catalan prefix.
        Utils.saveValueInSharedPreferences(main, SingletonApp.LAST_UPDATE, "1450000000");
        drawer(main, MainActivity.SETTINGS);
        assertEquals("Darrera actualització: 13/12/2015 09:46",
                text(fragment(main, "Settings").getView(), R.id.settings_last_update));
    }

    @Test
    public void laterStartsGoToMainAfterThreeSecondsOrAskForLocationFirst() throws Exception {
        // AppDriver.main runs first so this splash is a later start, not a first run.
        AppDriver.main();
        // With wifi connected the splash asks nothing even though GPS is off, and hands over to
        // MainActivity after the usual three waits.
        AppDriver.network(ConnectivityManager.TYPE_WIFI);
        AppDriver.gps(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppDriver.wait(3);
        AppDriver.next(splash, MainActivity.class);

        // With no network and GPS still off, the splash shows the enable-location question at
        // once, before any wait.
        AppDriver.network(-1);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.map_enable_gps), shadowOf(ask).getMessage().toString());
        // The positive button starts system settings for a result; feeding RESULT_OK back resumes
        // the normal delayed hand-off to MainActivity.
        tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent location = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_SETTINGS, location.getAction());
        shadowOf(splash).receiveResult(location, Activity.RESULT_OK, null);
        AppDriver.wait(3);
        AppDriver.next(splash, MainActivity.class);

        // Nothing changed, so the question appears again; the negative answer must also lead on to
        // MainActivity after the delay.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        AppDriver.wait(3);
        AppDriver.next(splash, MainActivity.class);
    }

    @Test
    public void theFirstStartUpdatesOnWifiAsksOnMobileDataAndNoGoesHome() throws Exception {
        // On wifi the first start runs the database update straight away behind a progress dialog,
        // and HomeFragment appears only once that work is done, hence the polling until.
        MainActivity main = AppDriver.firstRun(ConnectivityManager.TYPE_WIFI);
        assertEquals(main.getString(R.string.updatingDB), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        AppDriver.until(() -> fragment(main, "HomeFragment") != null);

        // Declining, or leaving the question with back, still opens the districts afresh.
        for (int back = 0; back < 2; back++) {
            // Clearing the singleton list means the ten-district count below can't be left over
            // from the wifi run above.
            SingletonApp.INSTANCE.setLstDistritos(null);
            MainActivity mobile = AppDriver.firstRun(ConnectivityManager.TYPE_MOBILE);
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(mobile.getString(R.string.consumoTarifaDatosMessage), shadowOf(ask).getMessage().toString());
            // The first pass answers with the negative button and the second dismisses the
            // question with back; both must reach HomeFragment without any wait.
            if (back == 0) {
                tap(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
            } else {
                ask.onBackPressed();
            }
            assertTrue(fragment(mobile, "HomeFragment") != null);
            assertEquals(10, SingletonApp.INSTANCE.getLstDistritos().size());
        }
    }

    @Test
    public void theDrawerPeeksOnceAndBackTwiceWithinTwoSecondsLeavesHome() throws Exception {
        // firstRun(-1) gives a first start with no connection, where the drawer is expected to
        // peek open on its own.
        MainActivity main = AppDriver.firstRun(-1);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Each wait is followed by computeScroll so the drawer's settling animation can move on;
        // four rounds are enough for it to end fully open.
        for (int frame = 0; frame < 4; frame++) {
            AppDriver.wait(1);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.left_drawer)));
        // A second MainActivity built after the first run must keep its drawer closed, so the peek
        // happens only once.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.wait(2);
        assertFalse(((DrawerLayout) again.findViewById(R.id.drawer_layout)).isDrawerOpen(again.findViewById(R.id.left_drawer)));

        // The first back shows the exit toast; after three waits that press has lapsed, so the
        // next back only shows the warning again and does not finish, while a third back right
        // after it does.
        again.onBackPressed();
        assertEquals(again.getString(R.string.backPressExitMessage), ShadowToast.getTextOfLatestToast());
        AppDriver.wait(3);
        again.onBackPressed();
        assertFalse(again.isFinishing());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
