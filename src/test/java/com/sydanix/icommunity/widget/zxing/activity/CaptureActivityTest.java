/*
 * Writes a QR image of a known code to the cache directory and hands its file URI to
 * CaptureActivity. The test expects the activity to finish with that code as its result and to
 * start BindCodeActivity carrying it. RxJava schedulers are rerouted to run inline before each
 * test and restored after it.
 */
package com.sydanix.icommunity.widget.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sydanix.icommunity.ui.mine.paymanager.BindCodeActivity;

import io.reactivex.Scheduler;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * NATIVE graphics mode gives real bitmap pixels and PNG encoding, which writing and reading back
 * this image needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {

    @Before
    public void decodeInline() {
        // Every scheduler asked for is replaced by trampoline, which runs work on the calling
        // thread.
        Function<Scheduler, Scheduler> inline = new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) {
                return Schedulers.trampoline();
            }
        };
        // Both the new-thread and the Android main-thread schedulers are replaced, so work the
        // activity puts on either one runs on the test thread.
        RxJavaPlugins.setNewThreadSchedulerHandler(inline);
        RxAndroidPlugins.setMainThreadSchedulerHandler(inline);
    }

    @After
    public void reset() {
        // reset removes both handlers, so later test classes in the same JVM get the default
        // schedulers again.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void returnsTheTextOfAQrImageHandedToIt() throws Exception {
        String code = "134567890123456789";
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Pixel (x, y) goes to index y * width + x, row by row, so with width 300 the
                // pixel (2, 1) is index 302; set modules become black and the rest white.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        FileOutputStream out = new FileOutputStream(image);
        // PNG is lossless and ignores the quality value of 100, so the decoder sees exactly the
        // black and white written.
        Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)
                .setData(Uri.fromFile(image)).putExtra("scan_type", 1);
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        // Runs the work still queued on the main looper, so the result and the next activity are
        // recorded before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(code, shadowOf(activity).getResultIntent().getStringExtra("result"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(code, next.getStringExtra("scan_pay_code"));
    }
}
