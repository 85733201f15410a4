package cn.com.reformer.rfBleService;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the reformer door BLE library's BleService, a bound service driving door locks over Bluetooth LE.
 * The doors in range are those the system property rfble.doors names, comma-separated, each as its id in 18 hex
 * digits (9 bytes), optionally followed by =PASSWORD; without it no door is found. A key scans once started with
 * init and reports each door found; opening a door answers, on the main looper, 0 with the door's id when the
 * password is the door's (a door named without one takes any), 1 when it is not, and 3 (time-out) after the given
 * number of seconds when no such door is in range.
 */
public class BleService extends Service {

    public interface OnBleDevListChangeListener {

        void onNewBleDev(BleDevContext device);

        void onUpdateBleDev(BleDevContext device);
    }

    public class LocalBinder extends Binder {

        public BleService getService() {
            return BleService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final RfBleKey rfBleKey = new RfBleKey();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public RfBleKey getRfBleKey() {
        return rfBleKey;
    }

    public static class RfBleKey {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<BleDevContext> discovered = new ArrayList<BleDevContext>();
        private final List<String> passwords = new ArrayList<String>();
        private OnCompletedListener completedListener;
        private OnPasswordWriteListener passwordWriteListener;
        private OnBleDevListChangeListener devListChangeListener;

        /** Starts scanning; the doors of the setting are found on the main looper. */
        public void init(byte[] appKey) {
            free();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String setting = System.getProperty("rfble.doors", "");
                    for (String entry : setting.split(",")) {
                        if (entry.trim().isEmpty()) {
                            continue;
                        }
                        String[] parts = entry.trim().split("=", 2);
                        BleDevContext device = new BleDevContext();
                        device.mac = hexBytes(parts[0]);
                        device.name = "RF-" + parts[0].toUpperCase();
                        device.address = macAddress(device.mac);
                        device.rssi = -60;
                        discovered.add(device);
                        passwords.add(parts.length > 1 ? parts[1] : null);
                        if (devListChangeListener != null) {
                            devListChangeListener.onNewBleDev(device);
                        }
                    }
                }
            });
        }

        /** Stops scanning and forgets the doors found. */
        public void free() {
            handler.removeCallbacksAndMessages(null);
            discovered.clear();
            passwords.clear();
        }

        public List<BleDevContext> getDiscoveredDevices() {
            return new ArrayList<BleDevContext>(discovered);
        }

        public void setOnCompletedListener(OnCompletedListener listener) {
            this.completedListener = listener;
        }

        public void setOnPasswordWriteListener(OnPasswordWriteListener listener) {
            this.passwordWriteListener = listener;
        }

        public void setOnBleDevListChangeListener(OnBleDevListChangeListener listener) {
            this.devListChangeListener = listener;
        }

        /** Opens a door in range with the given password; the answer goes to the OnCompletedListener. */
        public void openDoor(final byte[] mac, int timeoutSeconds, String password) {
            int result = 3;
            for (int i = 0; i < discovered.size(); i++) {
                if (Arrays.equals(discovered.get(i).mac, mac)) {
                    String doorPassword = passwords.get(i);
                    result = doorPassword == null || doorPassword.equals(password) ? 0 : 1;
                }
            }
            final int answer = result;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (completedListener != null) {
                        completedListener.OnCompleted(mac, answer);
                    }
                }
            }, answer == 3 ? timeoutSeconds * 1000L : 0);
        }

        private static byte[] hexBytes(String hex) {
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return bytes;
        }

        private static String macAddress(byte[] mac) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6 && i < mac.length; i++) {
                sb.append(i == 0 ? "" : ":").append(String.format("%02X", mac[i]));
            }
            return sb.toString();
        }
    }
}
