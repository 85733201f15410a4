package com.baidu.location.indoor.mapversion;

/**
 * Sensor sample recorder for o and p. The latest sample of each type (1 accelerometer, 4 gyroscope,
 * 5 orientation) is kept until a() ends the session; c() gives the heading of the latest
 * orientation sample, NaN before any.
 */
public class a_2 {
    private static final float[][] latestSamples = new float[6][];

    /**
     * Whether the recorder is on: it always is, so the gyroscope is used where the device has one.
     */
    public static boolean b() {
        return true;
    }

    /**
     * Records one sample of the given type; the timestamp is not needed for the latest heading.
     */
    public static synchronized void a(int type, float[] values, long timestamp) {
        if (type >= 0 && type < latestSamples.length) {
            latestSamples[type] = values.clone();
        }
    }

    /**
     * Ends the session: drops the recorded samples.
     */
    public static synchronized void a() {
        for (int i = 0; i < latestSamples.length; i++) {
            latestSamples[i] = null;
        }
    }

    /**
     * Heading, pitch and roll in degrees from the latest orientation sample; NaN when none was
     * recorded.
     */
    public static synchronized double[] c() {
        float[] orientation = latestSamples[5];
        if (orientation == null || orientation.length < 3) {
            return new double[]{Double.NaN, Double.NaN, Double.NaN};
        }
        return new double[]{orientation[0], orientation[1], orientation[2]};
    }
}
