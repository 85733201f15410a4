package cn.com.reformer.rfBleService;

/**
 * Stand-in for the reformer door BLE library's OnPasswordWriteListener: the result of writing a door's password
 * (0 written, 1 failed).
 */
public interface OnPasswordWriteListener {

    void OnPasswordWrite(byte[] mac, int result);
}
