/*
 * Robolectric tests of the database update run from Settings and of picture downloads, against a
 * ContentServer on this machine. Each test builds MainActivity through AppDriver. The update
 * helper taps Settings' update row and returns the message of the alert dialog that ends it, which
 * tells success from failure. Results are also read from the LAST_UPDATE preference and from
 * district 1's POIs, read straight from the database. The server field lets stopServer free the
 * port after each test, so the next test can bind it again.
 */
package cat.bcn.lesbarcelones;

import static cat.bcn.lesbarcelones.AppDriver.drawer;
import static cat.bcn.lesbarcelones.AppDriver.fragment;
import static cat.bcn.lesbarcelones.AppDriver.tap;
import static cat.bcn.lesbarcelones.AppDriver.tapRow;
import static cat.bcn.lesbarcelones.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cat.bcn.lesbarcelones.Model.spotLDO;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.FileUtils;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.Utils;

import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The database update and picture downloads against the stub content server on this machine
 * (stubs/hosts points the app's host names here).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private ContentServer server;

    @After
    public void stopServer() {
        // Null when a test starts no server, as the server-down test does.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void anUpdateAddsAPoiAndItsPictureAndASecondOneFindsNothingNew() throws Exception {
        server = AppDriver.contentServer();
        MainActivity main = AppDriver.main();
        AppDriver.network(ConnectivityManager.TYPE_WIFI);
        assertEquals(main.getString(R.string.updateDbDone), update(main));
        // The stored value is the timestamp of the server's /log reply, which is the newest time
        // among the statements it sent.
        assertEquals("1450000000", Utils.getValueFromSharedPreferences(main, SingletonApp.LAST_UPDATE, null));
        assertEquals("Darrera actualització: 13/12/2015 09:46",
                text(fragment(main, "Settings").getView(), R.id.settings_last_update));
        drawer(main, MainActivity.FAVORITOS);
        assertEquals(View.VISIBLE, fragment(main, FavoritosListadoFragment.TAG).getView()
                .findViewById(R.id.favoritos_vacio_tv).getVisibility());
        File picture = FileUtils.getExternalFile("lesbarcelones/images/poi131@2x.jpg");
        // The picture of the new POI may still be downloading when the dialog shows, so the test
        // polls until the file has bytes.
        AppDriver.until(() -> picture.length() > 0);
        // District 1 holds 3 POIs before any update, as the server-down test shows; the update
        // adds a fourth, listed last.
        assertEquals(4, district(main, 1).size());
        assertEquals("Palau de la Música Catalana", district(main, 1).get(3).getName());

        // Nothing newer than the stored timestamp is left on the server. A second update therefore
        // succeeds but changes neither the stamp nor district 1.
        assertEquals(main.getString(R.string.updateDbDone), update(main));
        assertEquals("1450000000", Utils.getValueFromSharedPreferences(main, SingletonApp.LAST_UPDATE, null));
        assertEquals(4, district(main, 1).size());
    }

    @Test
    public void withTheServerDownTheUpdateFailsAndTheDatabaseStaysAsItWas() throws Exception {
        MainActivity main = AppDriver.main();
        AppDriver.network(ConnectivityManager.TYPE_WIFI);
        // No server was started, so the request fails and the error message is shown.
        assertEquals(main.getString(R.string.settings_bbdd_update_error_msg), update(main));
        assertNull(Utils.getValueFromSharedPreferences(main, SingletonApp.LAST_UPDATE, null));
        assertEquals(3, district(main, 1).size());
    }

    @Test
    public void aStatementThatFailsPutsTheOldDatabaseBack() throws Exception {
        // The data file keeps the second line of the stock log and adds, under the same timestamp,
        // an INSERT meant to fail, so one good statement comes before the failing one.
        File data = File.createTempFile("log", ".txt");
        Files.write(data.toPath(), Arrays.asList(Files.readAllLines(new File("stubs/content/log.txt").toPath()).get(1),
                "1450000000 INSERT INTO mt_nothing VALUES (1)"));
        // No picture folders are given, so any picture request gets a 404.
        server = new ContentServer(80, data);
        MainActivity main = AppDriver.main();
        AppDriver.network(ConnectivityManager.TYPE_WIFI);
        assertEquals(main.getString(R.string.settings_bbdd_update_error_msg), update(main));
        assertNull(Utils.getValueFromSharedPreferences(main, SingletonApp.LAST_UPDATE, null));
        // The database file is opened directly and read-only to see what the failed update left.
        // Its 90 inventory rows mean the old database was put back.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(LocalDataManager.DB_PATH + LocalDataManager.DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(90, DatabaseUtils.queryNumEntries(db, "mt_inventory"));
        db.close();
        data.delete();
    }

    @Test
    public void aPictureMissingFromStorageIsDownloadedKeptAndShown() throws Exception {
        server = AppDriver.contentServer();
        MainActivity main = AppDriver.main();
        // Deleting the stored copy makes the detail screen fetch the picture from the server.
        File picture = FileUtils.getExternalFile("lesbarcelones/images/poi104@2x.jpg");
        picture.delete();
        AppDriver.openDistrict(main, 1);
        tapRow((ListView) fragment(main, "DistritosListadoFragment").getView().findViewById(R.id.rutaListadoListView), 2);
        final ImageView image = (ImageView) fragment(main, "PoiDetalle").getView().findViewById(R.id.rutaPoiDetalleImageView);
        // The download runs off the main thread, so the test polls until a bitmap drawable 120
        // pixels wide is set.
        AppDriver.until(() -> image.getDrawable() instanceof BitmapDrawable && image.getDrawable().getIntrinsicWidth() == 120);
        // The downloaded bytes were also written back to external storage.
        assertTrue(picture.length() > 0);
    }

    @Test
    public void leavingSettingsWhileTheUpdateRunsStillUpdatesAndShowsTheDateThereLater() throws Exception {
        server = AppDriver.contentServer();
        MainActivity main = AppDriver.main();
        AppDriver.network(ConnectivityManager.TYPE_WIFI);
        // From here on, AsyncTask background work waits in this executor until runAll. This has to
        // happen before the tap, so the update stays unfinished while the test leaves Settings.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        drawer(main, MainActivity.SETTINGS);
        tap(fragment(main, "Settings").getView().findViewById(R.id.update_bbdd_rl));
        // Cancelling the progress dialog and pressing back leave Settings before the update's
        // background part has run.
        ShadowDialog.getLatestDialog().cancel();
        main.onBackPressed();
        // Runs the main-thread work queued by leaving Settings.
        shadowOf(Looper.getMainLooper()).idle();
        // Only now does the update's background work run.
        background.runAll();
        // Its result is then delivered on the main thread with Settings gone; the stamp must still
        // be stored.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1450000000", Utils.getValueFromSharedPreferences(main, SingletonApp.LAST_UPDATE, null));
        // Reopening Settings must show the stored stamp.
        drawer(main, MainActivity.SETTINGS);
        assertEquals("Darrera actualització: 13/12/2015 09:46",
                text(fragment(main, "Settings").getView(), R.id.settings_last_update));
    }

    /** Settings' update button; returns the message of the dialog that closes it. */
    private static String update(final MainActivity main) throws Exception {
        drawer(main, MainActivity.SETTINGS);
        // The dialog shown before the tap is remembered so the wait skips it. A ProgressDialog is
        // also an AlertDialog, so it is skipped too, and only the closing message dialog ends the
        // wait.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tap(fragment(main, "Settings").getView().findViewById(R.id.update_bbdd_rl));
        AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static ArrayList<spotLDO> district(MainActivity main, int idSet) {
        // Reads route idSet's POIs through a fresh LocalDataManager, apart from anything the UI
        // shows.
        return new LocalDataManager(main).open().getEntitiesForRoute(idSet);
    }
}
