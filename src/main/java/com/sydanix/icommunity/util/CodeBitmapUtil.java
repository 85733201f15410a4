/*
 * Draws QR and CODE_128 codes with zxing's MultiFormatWriter. Each public method picks the format,
 * size and hints, and encode turns the resulting bit matrix into an ARGB bitmap with black for set
 * modules. The linear variant can put the content as text below the bars on a white canvas of the
 * full requested height.
 */
package com.sydanix.icommunity.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR and bar-code bitmaps (black on white) drawn with zxing.
 */
public class CodeBitmapUtil {

    /**
     * A size x size QR code of content; null when it can't be encoded.
     */
    public static Bitmap createMatrixQRBarCode(String content, int size) {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // This leaves a quiet zone of one module around the QR code.
        hints.put(EncodeHintType.MARGIN, 1);
        return encode(content, BarcodeFormat.QR_CODE, size, size, hints);
    }

    /**
     * A width x height CODE_128 bar code of content, with content written under it when
     * displayCode is set; null when it can't be encoded.
     */
    public static Bitmap createLinearBarcode(String content, int width, int height, boolean displayCode) {
        if (!displayCode) {
            return encode(content, BarcodeFormat.CODE_128, width, height, null);
        }
        // A fifth of the height goes to the text; for example, a height of 100 leaves 80 px for
        // the bars and a 20 px text size.
        int textSize = height / 5;
        Bitmap code = encode(content, BarcodeFormat.CODE_128, width, height - textSize, null);
        if (code == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(code, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text is centred, with its baseline a fifth of the text size above the bottom; for
        // example, a height of 100 with 20 px text puts it at y 96.
        canvas.drawText(content, width / 2f, height - textSize / 5f, paint);
        return bitmap;
    }

    private static Bitmap encode(String content, BarcodeFormat format, int width, int height,
                                 Map<EncodeHintType, Object> hints) {
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
            // The matrix can differ from the requested size, so its own width and height size the
            // bitmap.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // The fill is row-major, so pixel (x, y) is at index y * w + x.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
