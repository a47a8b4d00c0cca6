/*
 * Picks the file for a new picture: a Camera folder under the shared Pictures directory, made when
 * needed, and a name built from the current time down to the millisecond.
 */
package net.prisario.core.storage;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PictureStorage {
    private static final String FOLDER = "Camera";

    /**
     * Returns a new time-stamped .jpg file in the app's folder of the shared Pictures directory,
     * making the folder when it is missing, or null when it can't be made.
     */
    public static File newPictureFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER);
        // The result is null only when the folder is absent and mkdirs fails, so callers must
        // check for null before writing.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, "IMG_" + time + ".jpg");
    }
}
