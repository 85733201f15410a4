package cn.com.reformer.rfBleService;

/**
 * Stand-in for the reformer door BLE library's OnCompletedListener: the result of opening a door (0 opened, 1 wrong
 * password, 2 Bluetooth error, 3 time-out) with the door's id.
 */
public interface OnCompletedListener {

    void OnCompleted(byte[] mac, int result);
}
