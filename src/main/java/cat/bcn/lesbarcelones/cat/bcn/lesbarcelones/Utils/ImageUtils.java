/*
 * Reads pictures from the images folder by name, and fetches the whole picture bundle as a zip to
 * FileUtils.IMAGES_ZIP. Both go through FileUtils paths, so a name maps to the same file that
 * getImageFile and the unzip step use.
 */
package cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cat.bcn.lesbarcelones.SingletonApp;

import java.io.IOException;

/**
 * Pictures kept in the images folder on external storage.
 */
public class ImageUtils {

    /**
     * Null when the picture is not on storage or can't be decoded.
     */
    public static Bitmap getBitmapWithName(String name) {
        return BitmapFactory.decodeFile(FileUtils.getImageFile(name).getPath());
    }

    /**
     * Fetches the zip of all pictures; FileUtils.unzipImageFile unpacks it.
     */
    public static void downloadImages(Context context) {
        try {
            // A failed fetch is printed and swallowed; download has already removed any partial
            // zip.
            FileUtils.download(SingletonApp.IMAGES_ZIP_URL, FileUtils.getExternalFile(FileUtils.IMAGES_ZIP));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
