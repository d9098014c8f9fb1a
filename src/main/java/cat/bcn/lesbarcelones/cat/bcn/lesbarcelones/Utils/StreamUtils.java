/*
 * Hands the stream to FileUtils.unzip with the folder that Utils.getMultimediaPahtByLanguage gives
 * for lang, so entry paths land under that language's folder and the stream is closed once the
 * unzip completes.
 */
package cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a downloaded multimedia zip into the folder of its language.
 */
public class StreamUtils {

    public static void copyAndUnzipFile(Context context, ZipInputStream input, String lang) throws IOException {
        FileUtils.unzip(input, new File(Utils.getMultimediaPahtByLanguage(lang)));
    }
}
