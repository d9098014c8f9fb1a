/*
 * Puts a stored picture into an ImageView, fetching it first when it can't be decoded from
 * storage. DisplayImage sets the placeholder at once on the calling thread and queues the work on
 * the shared single-thread executor. Only a runnable posted to the main-looper handler touches the
 * view again, so the view is changed only on the main thread. Jobs run one at a time in the order
 * they were queued, so a later job for the same name finds the file that an earlier job wrote.
 */
package cat.bcn.lesbarcelones.ImageUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import cat.bcn.lesbarcelones.R;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.FileUtils;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a picture kept in the images folder, downloading it there first when it is missing or
 * unreadable.
 */
public class ImageLoader {

    // One queue for all loaders, so that two views of the same picture never download it at once.
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    private Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    /**
     * The placeholder shows until the picture is ready; it stays when the download fails.
     */
    public void DisplayImage(final String url, final ImageView imageView, final String name) {
        final File file = FileUtils.getImageFile(name);
        imageView.setImageResource(R.drawable.placeholder_fondo);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A file that exists but doesn't decode counts as missing, so it is downloaded
                // again and overwritten.
                Bitmap picture = ImageUtils.getBitmapWithName(name);
                if (picture == null) {
                    try {
                        FileUtils.download(url, file);
                    } catch (IOException e) {
                        Log.w("ImageLoader", url, e);
                    }
                    // Decoded again after the attempt; still null when the download failed,
                    // because download deletes the file in that case.
                    picture = ImageUtils.getBitmapWithName(name);
                }
                final Bitmap bitmap = picture;
                if (bitmap != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }
}
