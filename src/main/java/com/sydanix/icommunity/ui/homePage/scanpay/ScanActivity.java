/*
 * Runs a camera preview that scans codes and shows each decoded result as a toast. Scanning starts
 * on every onResume and stops in onPause before the superclass call, so the camera runs only while
 * the screen is in front.
 */
package com.sydanix.icommunity.ui.homePage.scanpay;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.icommunity.R;
import com.yanzhenjie.zbar.camera.CameraPreview;
import com.yanzhenjie.zbar.camera.ScanCallback;

public class ScanActivity extends BaseActivity {

    private CameraPreview mPreview;

    /**
     * Receives the decoded text of each scan and only shows it as a toast.
     */
    private ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(String message) {
            ToastUtil.toast(ScanActivity.this, message);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        mPreview = (CameraPreview) findViewById(R.id.capture_preview);
        // The callback is attached in onCreate, before onResume starts the preview.
        mPreview.setScanCallback(callback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startScan();
    }

    private void startScan() {
        mPreview.start();
    }

    private void stopScan() {
        mPreview.stop();
    }

    /**
     * 停止扫描
     */
    @Override
    protected void onPause() {
        stopScan();
        super.onPause();
    }
}
