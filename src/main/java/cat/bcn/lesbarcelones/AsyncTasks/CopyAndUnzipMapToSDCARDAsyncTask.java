/*
 * Runs the one-time copy and unzip of the map data on a background thread behind a spinner that
 * cannot be dismissed. Once the files are copied it records in INIT_PREFS that the first launch is
 * done. onPreExecute shows the dialog, doInBackground does the file work and writes firstTime as
 * false, and onPostExecute notifies the OnMapCopied listener before hiding the dialog. The
 * listener has to be set before the task finishes, because onPostExecute calls it without a null
 * check.
 */
package cat.bcn.lesbarcelones.AsyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import cat.bcn.lesbarcelones.R;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.FileUtils;

public class CopyAndUnzipMapToSDCARDAsyncTask extends AsyncTask<Void, Void, Void> {

    Context context;
    ProgressDialog progDailog;

    public interface OnMapCopied {
        void onMapCopied(boolean copied);
    }

    public OnMapCopied onMapCopied;

    public CopyAndUnzipMapToSDCARDAsyncTask(Context context) {
        this.context = context;
    }


    @Override
    protected void onPreExecute() {
        progDailog = new ProgressDialog(context);
        progDailog.setMessage(context.getString(R.string.action_map_loading_first_time));
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be dismissed, so it stays up until onPostExecute hides it.
        progDailog.setCancelable(false);
        progDailog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        FileUtils.copyAndUnzipMapstoSDCARD(context);
        // commit writes synchronously, which is acceptable here because this runs on the
        // background thread.
        SharedPreferences.Editor initPrefs = context.getSharedPreferences("INIT_PREFS", Context.MODE_PRIVATE).edit();
        initPrefs.putBoolean("firstTime", false);
        initPrefs.commit();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the main thread, before the dialog is dismissed.
        onMapCopied.onMapCopied(true);
        if (progDailog.isShowing())
            progDailog.dismiss();
    }

    public OnMapCopied getOnMapCopied() {
        return onMapCopied;
    }

    public void setOnMapCopied(OnMapCopied onMapCopied) {
        this.onMapCopied = onMapCopied;
    }

}
