/*
 * Downloads one picture off the main thread by handing the url and its images-folder file to
 * FileUtils.download, which removes a partly written file when the download fails.
 */
package cat.bcn.lesbarcelones.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.FileUtils;

import java.io.IOException;

/**
 * Downloads one picture of a database update into the images folder under the given name.
 */
public class DownloadImageAsyncTask extends AsyncTask<Void, Void, Void> {

    private String url;
    private String fileName;

    public DownloadImageAsyncTask(String url, String fileName, Context context) {
        this.url = url;
        this.fileName = fileName;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            FileUtils.download(url, FileUtils.getImageFile(fileName));
        } catch (IOException e) {
            // The failure is only logged, with the url as the message; the task's result is null
            // either way, so callers can't tell whether the picture arrived.
            Log.w("DownloadImage", url, e);
        }
        return null;
    }
}
