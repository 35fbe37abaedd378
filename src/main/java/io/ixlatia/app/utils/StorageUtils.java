/*
 * Checks external storage before use: it must be mounted and report enough free whole megabytes
 * from StatFs.
 */
package io.ixlatia.app.utils;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {

    public static boolean isExternalStorageAvailable() {
        boolean mExternalStorageAvailable;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state) && getAvailableStorageMb() > 1) {
            // Mounted and with more than 1 MB free
            mExternalStorageAvailable = true;
        } else {
            mExternalStorageAvailable = false;
        }
        return mExternalStorageAvailable;
    }

    public static long getAvailableStorageMb() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The cast makes the product long, so it doesn't overflow int. The integer division floors
        // the result, so 2,000,000 free bytes gives 1 MB and fails the greater-than-1 check.
        long bytesAvailable = stat.getAvailableBlocks() * (long) stat.getBlockSize();
        return bytesAvailable / 1024/ 1024;
    }
}
