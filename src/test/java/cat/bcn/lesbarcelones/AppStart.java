/*
 * One long scripted run of the app against ContentServer, taking a picture and printing the
 * visible texts at each step. The server is started first and stopped in finally, so it is stopped
 * even when a step fails. Each step moves on through AppDriver's wait, until and next rather than
 * by sleeping, because posted results reach the screen only when the main looper is idled.
 */
package cat.bcn.lesbarcelones;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app in its host, Robolectric, as Android would, with the stub content server up:
 * a fresh install from SplashActivity through Settings to home (updating from the server on
 * Wi-Fi), then a second launch to home, a district's POI list, a POI's detail, its map and the
 * district's map. Prints each screen's texts and saves a picture of it under
 * target/screens. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        ContentServer server = AppDriver.contentServer();
        try {
            AppDriver.freshInstall();
            AppDriver.network(ConnectivityManager.TYPE_WIFI);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            show(splash, "1-splash");
            AppDriver.wait(3);
            SettingsActivity settings = AppDriver.next(splash, SettingsActivity.class);
            show(settings, "2-settings");
            settings.onBackPressed();
            final MainActivity main = AppDriver.next(settings, MainActivity.class);
            // Polled rather than waited for a fixed time, because HomeFragment may appear only
            // after background work; until allows it 20 seconds.
            AppDriver.until(() -> AppDriver.fragment(main, "HomeFragment") != null);
            show(main, "3-home");
            // A second SplashActivity on the same storage and preferences; this time next expects
            // it to go straight to MainActivity.
            SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
            show(again, "4-splash-second-launch");
            AppDriver.wait(3);
            MainActivity home = AppDriver.next(again, MainActivity.class);
            show(home, "5-home-second-launch");
            AppDriver.openDistrict(home, 2);
            show(home, "6-poi-list");
            // Row 0 of the POI list opens its detail, which is then found under the tag
            // PoiDetalle.
            AppDriver.tapRow((ListView) AppDriver.fragment(home, "DistritosListadoFragment").getView().findViewById(R.id.rutaListadoListView), 0);
            show(home, "7-poi-detail");
            AppDriver.tap(AppDriver.fragment(home, "PoiDetalle").getView().findViewById(R.id.rutasDetailMapIv));
            show(AppDriver.next(home, MapPoiActivity.class), "8-poi-map");
            home.onBackPressed();
            shadowOf(home).clickMenuItem(R.id.action_map);
            show(home, "9-district-map");
        } finally {
            server.stop();
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        // Drawing runs the animations (the drawer's first peek) one frame a second.
        for (int frame = 0; frame < 3; frame++) {
            AppDriver.wait(1);
            AppDriver.picture(activity, name);
        }
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // Hidden views and everything under them are skipped, since visibility is checked before
        // the recursion.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; a subclass of TextView such as a Button is printed as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
