/*
 * Test helpers that reset state, fake Android services through Robolectric shadows, and step the
 * main looper. Most actions end by idling the main looper, so whatever they posted has run before
 * the caller's next assertion; results of background threads need until, which polls. The flows
 * build on each other: firstRun and main start from freshInstall, openDistrict taps through drawer
 * and fragment, and next turns an activity's recorded start intent into a created activity.
 */
package cat.bcn.lesbarcelones;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.FileUtils;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.Utils;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Drives the app under Robolectric as a user and Android would: fresh installs, connections,
 * delays, started activities and pictures of screens.
 */
public class AppDriver {

    /** A device that never ran the app: no database file at LocalDataManager.DB_PATH. */
    public static void freshInstall() {
        File folder = new File(LocalDataManager.DB_PATH);
        // mkdirs comes first so that listFiles returns an array, not null, when the folder doesn't
        // exist yet.
        folder.mkdirs();
        for (File f : folder.listFiles()) {
            f.delete();
        }
        // The singleton's location is cleared so that a location from an earlier test doesn't
        // carry over.
        SingletonApp.INSTANCE.setLocation(null);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        for (String key : prefs.getAll().keySet()) {
            // commit writes each removal at once, so the next read of the preferences sees the key
            // gone.
            prefs.edit().remove(key).commit();
        }
    }

    /** The stub content server on this machine's port 80, as the README starts it. */
    public static ContentServer contentServer() throws IOException {
        // The port and the three folders are fixed relative paths, so tests must run from the
        // project folder.
        return new ContentServer(80, new File("stubs/content/log.txt"), new File("stubs/content"), new File("src/main/assets/images"));
    }

    /** TYPE_WIFI, TYPE_MOBILE, or -1 for no connection. */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type sets no active network, which ConnectionUtils.isOnline reads as offline;
        // any other type gives a connected network of that type with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static void gps(boolean on) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** A fix of the GPS provider, as the device would report it. */
    public static void fix(double latitude, double longitude) {
        fix(LocationManager.GPS_PROVIDER, latitude, longitude);
    }

    public static void fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
        // Idling after delivery runs whatever the delivery posted to the main looper before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void wait(int seconds) {
        // Advances the main looper's clock and runs the delayed posts that fall due: wait(3) runs
        // everything posted with a delay of up to three seconds.
        ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** Runs the main looper, and so the results of background work, until the condition holds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // 20000 ms, so a condition still false after 20 seconds fails the test instead of hanging
        // it.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Starts the activity that the given one asked for. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Compares the component's class name, so a start of any other activity, or no start at
        // all, fails and reports what was started.
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", got " + intent);
        }
        // setup takes the new activity through create, start, resume and visible, with the
        // recorded intent as its getIntent.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** A first run from the launcher through Settings, leaving it as it comes, to MainActivity. */
    public static MainActivity firstRun(int networkType) throws Exception {
        freshInstall();
        network(networkType);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        wait(3);
        SettingsActivity settings = next(splash, SettingsActivity.class);
        // onBackPressed is SettingsActivity's only way out: it applies the language and starts
        // MainActivity.
        settings.onBackPressed();
        return next(settings, MainActivity.class);
    }

    /**
     * MainActivity of an app that ran before: settings stored (Catalan), pictures on storage, the
     * database copied afresh, offline.
     */
    public static MainActivity main() throws Exception {
        freshInstall();
        network(-1);
        Context app = RuntimeEnvironment.getApplication();
        Utils.saveValueInSharedPreferences(app, SingletonApp.LOCALE_PREFERENCE, SingletonApp.CATALAN);
        Utils.saveValueInSharedPreferences(app, MainActivity.SHOW_MENU_FIRST_TIME, "true");
        Utils.saveValueInSharedPreferences(app, "no_estas_en_bcn", "true");
        // The preferences are saved before configuraIdioma applies the stored language, so Catalan
        // is in force when MainActivity builds its texts.
        Utils.configuraIdioma(app);
        // Pictures, the apps JSON and the map are put on storage before MainActivity starts, so it
        // finds them as it would after a completed first run.
        FileUtils.copyImagesFromAssetsSubfolder(app);
        FileUtils.copyDistrictAppsEnabled(app.getAssets().open(SingletonApp.JSON_LINK_APPS_GOOGLE_PLAY));
        Utils.copyMapIfNecessary(app);
        SingletonApp.INSTANCE.setPrimeraEjecucion(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main-looper work that MainActivity posted while starting, before the test looks
        // at it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps the drawer's item at that position. */
    public static void drawer(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.left_drawer);
        // performItemClick needs the row view; getView builds a fresh one without a recycled view,
        // and the position is passed both as position and as id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the drawer, opens the district at that position and starts its POI list. */
    public static void openDistrict(MainActivity main, int position) {
        drawer(main, MainActivity.DISTRITOS);
        // Fragments are looked up by tag, and fragment() idles first so that the previous tap's
        // transaction has been applied.
        tap(((ViewGroup) fragment(main, "DistrictesFragment").getView().findViewById(R.id.list_distritos)).getChildAt(position));
        tap(fragment(main, "DistritoDetalleFragment").getView().findViewById(R.id.rutasDetailEmpezarBtn));
    }

    /** Taps the row at that position of a list, as the list itself hands it on. */
    public static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The analytics stand-in logs every hit it keeps. */
    public static boolean tracked(String label) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAV3")) {
            // Matches the label only as a whole value, followed by a comma or the closing brace,
            // so the label Mapa does not match &el=Mapas,.
            if (item.msg.contains("&el=" + label + ",") || item.msg.endsWith("&el=" + label + "}")) {
                return true;
            }
        }
        return false;
    }

    public static Fragment fragment(MainActivity main, String tag) {
        // Idles first so that pending fragment transactions are applied; returns null when no
        // fragment has that tag.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    public static void picture(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A view that was never laid out has size 0, and createBitmap rejects 0, so the picture is
        // at least 1 by 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        // Relative to the working directory; a picture of the same name is overwritten.
        FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
