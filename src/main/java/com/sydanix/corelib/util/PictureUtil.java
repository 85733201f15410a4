/*
 * Photo helpers: a storage permission request, a down-sampled decode that reuses
 * BitmapCompressor's power-of-two sample size, the public pictures folder and a media-scanner
 * broadcast for new files.
 */
package com.sydanix.corelib.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;

import java.io.File;

/**
 * 图片与相册工具.
 */
public class PictureUtil {
    public static Log logger = LogFactory.getLog(PictureUtil.class);

    /**
     * The activity's onRequestPermissionsResult gets this request code together with the user's
     * answer.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Asks for storage access when it is not granted yet.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Only write access is checked; when it is missing, read and write are asked for together.
        // The request is asynchronous, so access is not granted yet when this returns.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Decodes the file sampled down to about 480 × 800.
     */
    public static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // A 3000 × 4000 photo gets sample size 4, giving 750 × 1000, because halving again to 375
        // × 500 would drop below 480 × 800.
        options.inSampleSize = BitmapCompressor.sampleSize(options, 480, 800);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * The public pictures folder, made when missing.
     */
    public static File getAlbumDir() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A failed mkdirs is only logged, so the returned folder may not exist.
        if (!dir.exists() && !dir.mkdirs()) {
            logger.warn("cannot create " + dir);
        }
        return dir;
    }

    /**
     * Tells the media scanner about a new picture so the gallery shows it.
     */
    public static void galleryAddPic(Context context, String path) {
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(scan);
    }
}
