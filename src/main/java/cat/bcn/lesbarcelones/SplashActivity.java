/*
 * Decides at launch between first-run setup and the normal way into the app. An empty preference
 * store counts as a first run. The app then saves default values, copies the bundled images and
 * district list to external storage, copies the map if needed, and opens SettingsActivity after a
 * delay. On later launches it applies the language and opens MainActivity after the same delay if
 * GPS or Wi-Fi is on. Otherwise a dialog offers the system settings first. Coming back from those
 * settings asks for a location before going on to MainActivity.
 */
package cat.bcn.lesbarcelones;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;

import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.FileUtils;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.ImageUtils;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.LocationUtil;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.Utils;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SplashActivity extends Activity {

    private static final int SHOW_SETTINGS_REQUEST_CODE = 2000;
    /**
     * Used for the return from the system settings screen, not for starting MainActivity.
     */
    public static final int SHOW_MAIN_ACTIVITY_REQUEST_CODE = 1000;
    public static final String FIRS_TIME = "first_time";

    private LocationUtil locUtil;

    /**
     * Set to true only when DownloadImagesAsyncTask finishes.
     */
    private boolean downloadedImages = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        // Crash reporting starts before any launch logic runs.
        Crashlytics.start(this);
        enterToApp();

    }

    private void enterToApp() {
        // An empty preference store is taken to mean the app has never run.
        if (Utils.isEmptySharedPreferences(this)) { // nunca has ejecutado la app
            SingletonApp.INSTANCE.setPrimeraEjecucion(true);
            // set default language
            Utils.saveValueInSharedPreferences(this, "no_estas_en_bcn", "true");
            Utils.saveValueInSharedPreferences(this, "localePreference", "ca");
            Utils.configuraIdioma(this);
            copyImagesToSD();
            Utils.copyMapIfNecessary(this);
            // copyImagesToSD has already finished on the main thread when this delay is scheduled.
            showSettings();
        } else { // ya has ejecutado antes la app
            Utils.configuraIdioma(this);
            // locUtil is created only on this branch, and only this branch can reach launchDialog.
            // That makes it the only path to onActivityResult with
            // SHOW_MAIN_ACTIVITY_REQUEST_CODE, which uses locUtil.
            locUtil = new LocationUtil(this);
            Utils.saveValueInSharedPreferences(this, "no_estas_en_bcn", "true");
            // Either GPS or Wi-Fi counts as a usable location source.
            if (locUtil.isGPSActivated() || (locUtil.isWIFIActivated())) {
                showMainActivity(true);
            } else {
                launchDialog();
            }
        }
    }

    private void copyImagesToSD() {
        try {
            // The lesbarcelones folder at the root of external storage is created if it is
            // missing.
            String folderName = String.format("%s/lesbarcelones", Environment.getExternalStorageDirectory());
            File dirFile = new File(folderName);
            if(!dirFile.exists())
                dirFile.mkdirs();
            String folder = String.format("%s/%s", Environment.getExternalStorageDirectory(), "lesbarcelones/images");
            File imagesDirectory = new File(folder);
            // File.delete removes a directory only when it is empty, and mkdirs returns false when
            // the folder already exists.
            if(imagesDirectory.exists())
                imagesDirectory.delete();
            imagesDirectory.mkdirs();
            FileUtils.copyImagesFromAssetsSubfolder(this);
            // The bundled district list is read from the assets and passed to FileUtils as a
            // stream.
            InputStream data = getAssets().open("distritos_disponibles.json");
            FileUtils.copyDistrictAppsEnabled(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showSettings() {
        // The Handler is created on the UI thread, so the delayed code runs there after 3000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(SplashActivity.this, SettingsActivity.class);
                intent.putExtra(FIRS_TIME, true);
                startActivityForResult(intent, SHOW_SETTINGS_REQUEST_CODE);
                // The splash finishes right away, so Back does not return to it.
                finish();
            }
        }, 3000);
    }

    /**
     * Uses the same 3000 ms delay as showSettings and finishes the splash in the same way.
     */
    private void showMainActivity(boolean showSplash) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                startMainActivity();
                finish();
            }
        }, 3000);
    }

    private class DownloadImagesAsyncTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog pDialog;
        private Context context;

        private Context getContext() {
            return context;
        }

        public DownloadImagesAsyncTask(Context context) {
            this.context = context;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(SplashActivity.this);
            pDialog.setCancelable(true);
            pDialog.setMessage(getString(R.string.descargando_imagenes));
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The images are downloaded first and then unzipped, both off the main thread.
            ImageUtils.downloadImages(getContext());
            FileUtils.unzipImageFile(getContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pDialog.dismiss();
            downloadedImages = true;
            // Runs the launch decision again once the images are in place.
            enterToApp();
        }
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Nothing is done here for the settings screen.
            case SHOW_SETTINGS_REQUEST_CODE:
                break;
            case SHOW_MAIN_ACTIVITY_REQUEST_CODE:
                Utils.configuraIdioma(this);
                // GPS is marked as on whatever the user changed in settings, and a location is
                // then requested.
                locUtil.setGPSActivated(true);
                locUtil.getLocation(this);
                showMainActivity(true);
                break;
        }
    }

    private void launchDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String mensaje = getString(R.string.map_enable_gps);
        // The dialog cannot be dismissed, so the user has to choose one of the two buttons.
        builder.setCancelable(false);
        builder.setMessage(mensaje)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the general system settings, and the result comes back to
                        // onActivityResult, which goes on to MainActivity.
                        startActivityForResult(new Intent(Settings.ACTION_SETTINGS), SHOW_MAIN_ACTIVITY_REQUEST_CODE);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        d.dismiss();
                        // Declining still enters the app, after the usual delay.
                        showMainActivity(true);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


}
