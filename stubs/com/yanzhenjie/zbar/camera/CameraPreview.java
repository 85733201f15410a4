package com.yanzhenjie.zbar.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for yanzhenjie's zbar CameraPreview, a camera that sees no code: a plain view whose preview starts and
 * stops. While it runs, the only code it reads is the text of the system property zbar.scan.result, if set,
 * reported once per start to the ScanCallback on the main looper.
 */
public class CameraPreview extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScanCallback callback;
    private boolean previewing;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            String content = System.getProperty("zbar.scan.result");
            if (previewing && content != null && callback != null) {
                callback.onScanResult(content);
            }
        }
    };

    public CameraPreview(Context context) {
        super(context);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanCallback(ScanCallback callback) {
        this.callback = callback;
    }

    public boolean start() {
        previewing = true;
        handler.removeCallbacks(scan);
        handler.post(scan);
        return true;
    }

    public void stop() {
        previewing = false;
        handler.removeCallbacks(scan);
    }
}
