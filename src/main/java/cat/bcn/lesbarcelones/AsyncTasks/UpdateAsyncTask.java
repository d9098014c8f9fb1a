/*
 * Refreshes the local database through LocalDataManager.updateDB on a background thread while a
 * progress dialog is shown. The boolean result goes to the UpdateDbInterface listener. A cancelled
 * task reports false through onCancelled instead of onPostExecute. The listener has to be set with
 * setmListener before either callback runs, since both call it directly.
 */
package cat.bcn.lesbarcelones.AsyncTasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import cat.bcn.lesbarcelones.LocalDataManager;
import cat.bcn.lesbarcelones.R;

public class UpdateAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private ProgressDialog pDialog;
    private LocalDataManager lDB;
    private Activity activity;

    public UpdateAsyncTask(Activity activity) {
        this.activity = activity;
    }

    public interface UpdateDbInterface {
        void onUpdateDb(boolean isOk);
    }

    private UpdateDbInterface mListener;

    public void setmListener(UpdateDbInterface listener) {
        mListener = listener;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(activity);
        pDialog.setCancelable(true);
        pDialog.setMessage(activity.getString(R.string.updatingDB));
        pDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // The manager is created on the worker thread, so each run gets a new one.
        lDB = new LocalDataManager(activity);
        boolean isOk = lDB.updateDB(activity);
        return isOk;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        mListener.onUpdateDb(false);
    }

    @Override
    protected void onPostExecute(Boolean isOk) {
        super.onPostExecute(isOk);
        mListener.onUpdateDb(isOk);
        // Dismissed after the listener has been told the result.
        pDialog.dismiss();
    }
}
