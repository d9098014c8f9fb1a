/*
 * Moves bytes between streams, assets, the network and files on external storage, all through
 * copy, which creates the parent folders and closes both streams. Paths are SingletonApp constants
 * resolved against the external storage root. The picture bundle takes two steps in this order:
 * ImageUtils.downloadImages writes IMAGES_ZIP, then unzipImageFile unpacks it into the images
 * folder and deletes the zip.
 */
package cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import cat.bcn.lesbarcelones.SingletonApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Files of the app on external storage (under SingletonApp.FILE_BASE_PATH) and the database file.
 */
public class FileUtils {

    public static final String IMAGES_ZIP = SingletonApp.FILE_BASE_PATH + "/images.zip";

    public static File getExternalFile(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** A picture of the images folder. */
    public static File getImageFile(String name) {
        return getExternalFile(SingletonApp.IMAGES_PATH + "/" + name);
    }

    /**
     * Copies every file of the assets' images folder to SingletonApp.IMAGES_PATH.
     */
    public static void copyImagesFromAssetsSubfolder(Context context) throws IOException {
        AssetManager assets = context.getAssets();
        for (String name : assets.list("images")) {
            // copy closes each asset stream, and a picture of the same name already on storage is
            // overwritten.
            copy(assets.open("images/" + name), getImageFile(name));
        }
    }

    public static void copyDistrictAppsEnabled(InputStream data) throws IOException {
        copy(data, getExternalFile(SingletonApp.FILE_BASE_PATH + "/" + SingletonApp.JSON_LINK_APPS_GOOGLE_PLAY));
    }

    /**
     * The map ships unzipped in the assets, so this is the copy of bcn.map.
     */
    public static void copyAndUnzipMapstoSDCARD(Context context) {
        Utils.copyMapIfNecessary(context);
    }

    /**
     * Unzips the images zip that ImageUtils.downloadImages fetched into the images folder.
     */
    public static void unzipImageFile(Context context) {
        try {
            unzip(new ZipInputStream(new FileInputStream(getExternalFile(IMAGES_ZIP))), getExternalFile(SingletonApp.IMAGES_PATH));
            // Reached only after a complete unzip, so a failed unzip leaves the zip on storage and
            // the exception is only printed.
            getExternalFile(IMAGES_ZIP).delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps a copy of the database file under the new name: updateDB goes on working on the file
     * under the old name and puts the copy back if the update fails.
     */
    public static void renameDatabase(Context context, String from, String to) {
        try {
            // from and to are full paths here, not paths relative to external storage.
            copy(new FileInputStream(from), new File(to));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteDatabase(Context context, String path) {
        SQLiteDatabase.deleteDatabase(new File(path));
    }

    /**
     * Writes the stream to the file, creating its folders, and closes the stream.
     */
    public static void copy(InputStream in, File file) throws IOException {
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at the end of the stream; each chunk of at most 8192 bytes is
            // written as it arrives, so 20000 bytes read into full buffers take three writes:
            // 8192, 8192 and 3616.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            out.close();
            in.close();
        }
    }

    /**
     * A failed download leaves no file behind.
     */
    public static void download(String url, File file) throws IOException {
        try {
            copy(new URL(url).openStream(), file);
        } catch (IOException e) {
            // The half-written file is removed before the exception is rethrown, so
            // ImageUtils.getBitmapWithName finds no file rather than a truncated one.
            file.delete();
            throw e;
        }
    }

    public static void unzip(ZipInputStream zip, File folder) throws IOException {
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            // Entry names are resolved against the folder, so an entry named a/b.png lands in
            // folder/a/b.png; parent folders are made even when no directory entry precedes the
            // file.
            File file = new File(folder, entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
            } else {
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                // A ZipInputStream reports the end of data at the end of the current entry, so
                // copying from it writes only this entry's bytes.
                Utils.CopyStream(zip, out);
                out.close();
            }
        }
        zip.close();
    }
}
