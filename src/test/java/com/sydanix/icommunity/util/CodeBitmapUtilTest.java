package com.sydanix.icommunity.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodeBitmapUtilTest {

    @Test
    public void qrCodeDecodesToItsText() throws Exception {
        assertEquals("order:12345 小区", decode(CodeBitmapUtil.createMatrixQRBarCode("order:12345 小区", 300)));
    }

    @Test
    public void barCodeDecodesToItsText() throws Exception {
        assertEquals("8801234567890", decode(CodeBitmapUtil.createLinearBarcode("8801234567890", 600, 140, false)));
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new MultiFormatReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }
}
