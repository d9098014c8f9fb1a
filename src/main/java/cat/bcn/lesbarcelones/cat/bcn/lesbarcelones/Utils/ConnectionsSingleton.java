/*
 * Downloads a per-language zip of media, unpacks it, refreshes the local database and then tells
 * registered listeners that the download is done. downLoadFile starts a DownloadFileAsync task.
 * Its onPreExecute shows a blocking spinner, doInBackground fetches and unzips on a worker thread,
 * and onPostExecute dismisses the spinner and then either shows an error toast or notifies
 * observers. Listeners live in one shared list guarded by MUTEX. Notification copies that list
 * under the lock and calls each listener outside it.
 */
package cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cat.bcn.lesbarcelones.LocalDataManager;
import cat.bcn.lesbarcelones.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

public class ConnectionsSingleton {
	/**
	 * Created eagerly when the class loads, so getInstance always returns the same object without
	 * locking.
	 */
	private static ConnectionsSingleton ourInstance = new ConnectionsSingleton();
	private final Object MUTEX= new Object();
	/**
	 * Shared by every task and read or changed only inside MUTEX.
	 */
	private List<ConnectionsListener> observersForGetConnection =  new ArrayList<>();


	private ConnectionsSingleton() {
	}

	public static ConnectionsSingleton getInstance() {
		return ourInstance;
	}

	/**
	 * Registering a listener that is already present does nothing, so each listener is notified at
	 * most once per event. The assert only checks when assertions are enabled.
	 */
	public void  registerObserver(ConnectionsListener toBeNotified) {
		assert toBeNotified != null;
		synchronized (MUTEX) {
			if (!observersForGetConnection.contains(toBeNotified))
				observersForGetConnection.add(toBeNotified);
		}
	}

	public void  unregisterObserver(ConnectionsListener toBeRemoved) {
		assert toBeRemoved != null;
		synchronized (MUTEX) {

			if (isRegistered(toBeRemoved))
				observersForGetConnection.remove(toBeRemoved);
		}
	}

	public boolean isRegistered(ConnectionsListener toBeChecked) {
		synchronized (MUTEX) {
			return observersForGetConnection.contains(toBeChecked)
					;
		}
	}

	private void notifyOberservers(long id, String response)
	{
		List<ConnectionsListener> observersLocal = null;
		// The listeners are copied under the lock and then called unlocked. A listener can
		// therefore register or unregister from inside its callback without deadlocking or
		// disturbing the loop.
		synchronized (MUTEX) {
			observersLocal = new ArrayList<ConnectionsListener>(observersForGetConnection);
		}
		for (ConnectionsListener a:observersLocal)
			a.onCheckResponseOK( id,  response);
	}

	private void notifyFileDownloadedOK()

	{
		List<ConnectionsListener> observersLocal = null;
		// Same copy-then-notify pattern as notifyOberservers.
		synchronized (MUTEX) {
			observersLocal = new ArrayList<ConnectionsListener>(observersForGetConnection);
		}
		for (ConnectionsListener a:observersLocal)
			a.onFileDownloaded( );
	}


	/**
	 * Runs on its own thread, sleeps 7000 ms and then calls disconnect on the connection it was
	 * given, whatever state the transfer is in.
	 */
	private class InterruptThread implements Runnable {
		URLConnection uc;
		String result;

		private InterruptThread(URLConnection uc, String result) {
			this.uc = uc;
			this.result = result;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(7000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			((HttpURLConnection) uc).disconnect();
			uc = null;
			result = "fail";
		}
	}

	public static final String URL_DATABASE_FAKE = "http://downloads.example/media/";

	public void downLoadFile(Context context,String url,String lang) {
		new DownloadFileAsync(context,lang).execute(url);

	}

	   class DownloadFileAsync extends AsyncTask<String, String, String> {
		private ProgressDialog progDialog;
		private WeakReference<Context> activityWeakReference;
		private String lang;
		private Context context;

		/**
		 * The context must be an Activity, because onPreExecute casts it to check isFinishing. A
		 * strong reference is also kept for the toast and the database update.
		 */
		DownloadFileAsync(Context context, String lang) {
			activityWeakReference = new WeakReference<Context>(context);
			this.lang = lang;
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown only while the activity exists and is not finishing; otherwise
			// progDialog stays null, which onPostExecute checks.
			if (activityWeakReference.get() != null
					&& !((Activity) activityWeakReference.get()).isFinishing()) {
				progDialog = new ProgressDialog(activityWeakReference.get());
				progDialog.setMessage(activityWeakReference.get().getString(
						R.string.downloading));
				progDialog.setIndeterminate(true);
				progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progDialog.setCancelable(false);
				progDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... aurl) {
			URL url;

			// An empty string means success. Every caught exception replaces it with "fail", the
			// only value onPostExecute treats as an error.
			String result = "";
			HttpURLConnection uc = null;
			try {
				// The address is the base URL followed by multimedia_ plus the language and .zip;
				// for example, lang "ca" gives multimedia_ca.zip.
				url = new URL(String.format("%smultimedia_%s.zip",
						ConnectionsSingleton.URL_DATABASE_FAKE, lang));
				uc = (HttpURLConnection) url.openConnection();
				uc.setConnectTimeout(10000); // set timeout
				uc.connect(); // try to connect
				Thread t = new Thread(new ConnectionsSingleton.InterruptThread(uc, result));
				t.start();
				// The zip is unpacked before the database update runs, so updateDB works after the
				// new files are in place.
				ZipInputStream input = new ZipInputStream(uc.getInputStream());
				StreamUtils.copyAndUnzipFile(activityWeakReference.get(),
						input, lang);
				LocalDataManager lDB= new LocalDataManager(context);
				lDB.updateDB(context);
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				result = "fail";
			} catch (MalformedURLException e) {
				e.printStackTrace();
				result = "fail";
			} catch (IOException e) {
				e.printStackTrace();
				result = "fail";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (progDialog != null) {
				progDialog.dismiss();
			}
			// Listeners are notified only on success, and on the main thread, because
			// onPostExecute runs there.
			if ("fail".equalsIgnoreCase(result)) {
				Toast.makeText(context,
						context.getString(R.string.settings_download_error_msg),
						Toast.LENGTH_LONG).show();
			} else {
				notifyFileDownloadedOK();
			}
		}
	}
}
