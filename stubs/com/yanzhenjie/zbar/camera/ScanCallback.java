package com.yanzhenjie.zbar.camera;

/**
 * Stand-in for yanzhenjie's zbar camera ScanCallback: the text of a code the camera read.
 */
public interface ScanCallback {

    void onScanResult(String content);
}
