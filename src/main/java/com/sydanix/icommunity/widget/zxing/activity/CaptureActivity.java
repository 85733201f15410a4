/*
 * Builds one ZXing reader for bar and QR formats with try-harder on, starts and stops the camera
 * preview with resume and pause, and sends every decoded text to handleDecode. Camera results
 * arrive through ScanCallback; an image URI in the launching intent is decoded on a new thread and
 * its text returned on the main thread. handleDecode acts once: the handled flag keeps the camera
 * from restarting on resume and drops later results. It then sets the result, opens the bind or
 * pay screen by scan type, and finishes.
 */
package com.sydanix.icommunity.widget.zxing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.homePage.scanpay.ScanPayActivity;
import com.sydanix.icommunity.ui.homePage.scanpay.SpecialScanPayActivity;
import com.sydanix.icommunity.ui.mine.paymanager.BindCodeActivity;
import com.sydanix.icommunity.ui.mine.paymanager.PayManagerActivity;
import com.sydanix.icommunity.widget.zxing.decode.DecodeFormatManager;
import com.yanzhenjie.zbar.camera.CameraPreview;
import com.yanzhenjie.zbar.camera.ScanCallback;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * The code scanner. It reads a code from the camera, or decodes the image handed to it as the intent's data, and
 * hands the text on as the "result" extra, also set as this screen's result. With scan_type 0 (pay) the text is a
 * merchant code and goes to the scan-pay screen; with scan_type 1 (bind) it must be a payment code and goes to
 * BindCodeActivity.
 */
public class CaptureActivity extends BaseActivity {
    public static final String EXTRA_RESULT = "result";
    /**
     * A missing scan_type reads as 0, which takes the pay path.
     */
    private static final String EXTRA_SCAN_TYPE = "scan_type";
    private static final int SCAN_TYPE_BIND = 1;
    /**
     * decode also returns this as a marker, so a decoded text equal to it is shown as a failure.
     */
    private static final String NOT_FOUND = "无法识别！";

    private CameraPreview mPreview;
    private MultiFormatReader multiFormatReader;
    /**
     * Set by the first handled result, whether it came from the camera or an image.
     */
    private boolean handled;

    private ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(String content) {
            handleDecode(content);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        setTitle("扫一扫");
        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        formats.addAll(DecodeFormatManager.getBarCodeFormats());
        formats.addAll(DecodeFormatManager.getQrCodeFormats());
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        multiFormatReader = new MultiFormatReader();
        // The hints are set once here; each decodeWithState call uses them.
        multiFormatReader.setHints(hints);
        mPreview = (CameraPreview) findViewById(R.id.capture_preview);
        mPreview.setScanCallback(callback);
        // With image data the preview still starts in onResume, so whichever result comes first
        // wins.
        if (getIntent().getData() != null) {
            decode(getIntent().getData());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!handled) {
            // Not restarted once a result has been handled.
            mPreview.start();
        }
    }

    @Override
    protected void onPause() {
        mPreview.stop();
        super.onPause();
    }

    /**
     * Decodes the image at the uri off the main thread; the text, or NOT_FOUND, comes back on the main thread.
     */
    private void decode(final Uri uri) {
        Flowable.just(uri)
                .map(new Function<Uri, String>() {
                    @Override
                    public String apply(Uri imageUri) throws Exception {
                        InputStream in = getContentResolver().openInputStream(imageUri);
                        Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            // The stream is closed even if decoding throws; any exception from
                            // this function goes to the error consumer.
                            in.close();
                        }
                        if (bitmap == null) {
                            // The image could not be decoded as a bitmap.
                            return NOT_FOUND;
                        }
                        int width = bitmap.getWidth(), height = bitmap.getHeight();
                        // One ARGB int per pixel; for example, 1000 × 800 gives 800 000 ints.
                        int[] pixels = new int[width * height];
                        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                        // Only the pixel array is needed from here on.
                        bitmap.recycle();
                        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
                                new RGBLuminanceSource(width, height, pixels)));
                        try {
                            // ReaderException covers a code that is not found, a bad checksum and
                            // a bad format.
                            return multiFormatReader.decodeWithState(binaryBitmap).getText();
                        } catch (ReaderException e) {
                            return NOT_FOUND;
                        } finally {
                            // Resets the shared reader after every attempt, success or not.
                            multiFormatReader.reset();
                        }
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String text) throws Exception {
                        if (TextUtils.equals(text, NOT_FOUND)) {
                            ToastUtil.toast(CaptureActivity.this, NOT_FOUND);
                        } else {
                            handleDecode(text);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logger.error(throwable);
                        // A failure to open or read the image gets the same toast as an unreadable
                        // code.
                        ToastUtil.toast(CaptureActivity.this, NOT_FOUND);
                    }
                });
    }

    private void handleDecode(String text) {
        if (handled || isFinishing()) {
            return;
        }
        handled = true;
        // Stopping the camera here prevents further scan callbacks.
        mPreview.stop();
        logger.debug("scan result: " + text);
        // Set before any branch, so even a rejected bind code finishes with RESULT_OK and the
        // text.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, text));
        if (getIntent().getIntExtra(EXTRA_SCAN_TYPE, 0) == SCAN_TYPE_BIND) {
            // A payment code: 18 characters starting with 10 to 15, as PayManagerActivity checks a picked photo's code.
            if (text.length() == 18 && text.charAt(0) == '1' && text.charAt(1) >= '0' && text.charAt(1) <= '5') {
                // For example, an 18-character code starting "13" is accepted, while one starting
                // "16" is rejected.
                Intent turnBind = new Intent(this, BindCodeActivity.class);
                turnBind.putExtra("scan_pay_code", text);
                turnBind.putExtra("scan_bind_type", PayManagerActivity.BIND_TYPE_SCAN);
                startActivity(turnBind);
            } else {
                ToastUtil.toast(this, "请使用正确的付款码！");
            }
        } else {
            // A user whose special flag is 1 goes to the special pay screen; the text is passed on
            // under the same "result" key.
            Intent turnPay = new Intent(this, UserInfo.getUserInfo().getIsSpecial() == 1
                    ? SpecialScanPayActivity.class : ScanPayActivity.class);
            turnPay.putExtra(EXTRA_RESULT, text);
            startActivity(turnPay);
        }
        // Reached on every path, including a rejected payment code.
        finish();
    }
}
