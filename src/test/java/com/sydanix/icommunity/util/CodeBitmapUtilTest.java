/*
 * Round-trips text through CodeBitmapUtil's QR code and linear barcode bitmaps and back through
 * AppRunner.decode, expecting the decoded text to equal the input, including the non-ASCII
 * characters in the QR case.
 */
package com.sydanix.icommunity.util;

import static com.sydanix.icommunity.AppRunner.decode;
import static org.junit.Assert.assertEquals;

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
}
