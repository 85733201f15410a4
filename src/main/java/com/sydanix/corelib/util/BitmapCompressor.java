package com.sydanix.corelib.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩.
 */
public class BitmapCompressor {

    /**
     * Re-encodes as JPEG, lowering the quality by 10 until it fits maxSizeKb (or quality 10).
     */
    public static Bitmap compressBitmap(Bitmap image, int maxSizeKb) {
        byte[] data = compress(image, maxSizeKb);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Same compression, written to file.
     */
    public static void compressBitmap(Bitmap image, int maxSizeKb, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(compress(image, maxSizeKb));
        } finally {
            out.close();
        }
    }

    /**
     * Decodes a resource sampled down (by powers of two) to about reqWidth × reqHeight; a size of 0
     * leaves that side unbounded.
     */
    public static Bitmap compressBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * The largest power of two that keeps the decoded image at least reqWidth × reqHeight.
     */
    static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sample = 1;
        if (reqWidth <= 0 && reqHeight <= 0) {
            return sample;
        }
        while ((reqWidth <= 0 || options.outWidth / (sample * 2) >= reqWidth)
                && (reqHeight <= 0 || options.outHeight / (sample * 2) >= reqHeight)) {
            sample *= 2;
        }
        return sample;
    }

    private static byte[] compress(Bitmap image, int maxSizeKb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() / 1024 > maxSizeKb && quality > 10) {
            quality -= 10;
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return baos.toByteArray();
    }
}
