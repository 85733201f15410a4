package com.sydanix.icommunity.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileManager {

    private static final String APP_FILE_NAME = "icommunity.apk";

    /**
     * The file the app update is downloaded to, in the app's download folder (its files folder
     * without external storage); a file left from an earlier download is removed.
     */
    public static File createAppFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        File file = new File(dir, APP_FILE_NAME);
        if (file.exists()) {
            file.delete();
        }
        return file;
    }
}
