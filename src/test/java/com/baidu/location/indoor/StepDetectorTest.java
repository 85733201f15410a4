/*
 * Runs under Robolectric and registers shadow accelerometer and orientation sensors. It feeds o a
 * synthetic walk for about four seconds: vertical acceleration swinging at 2 Hz with a fixed
 * heading of 90. It then checks the count from d() against the callback records. Each record holds
 * the two doubles passed to the callback.
 */
package com.baidu.location.indoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StepDetectorTest {

    @Test
    public void walkingAtTwoStepsASecondIsCountedWithHeading() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        // addSensor registers each shadow sensor with the shadow sensor manager, so lookups by
        // type find it.
        shadowOf(manager).addSensor(accelerometer);
        shadowOf(manager).addSensor(orientation);

        final List<double[]> steps = new ArrayList<double[]>();
        o detector = new o(context, new o.a() {
            @Override
            public void a(double stepSize, double directionAngle) {
                // The callback and the checks below both lock on the list.
                synchronized (steps) {
                    steps.add(new double[]{stepSize, directionAngle});
                }
            }
        });
        // a() is called before any events are fed, and b() after the last one.
        detector.a();
        long start = System.currentTimeMillis();
        long t;
        // Runs on the wall clock with 10 ms sleeps, so there are at most about 400 pairs of
        // events.
        while ((t = System.currentTimeMillis() - start) < 4000) {
            // The z value swings between 5.8 and 13.8; at t = 125 ms, sin(π/2) = 1 gives the 13.8
            // peak, and four seconds hold 8 peaks.
            float z = (float) (9.8 + 4 * Math.sin(2 * Math.PI * 2 * t / 1000.0));
            // Events go straight to b.onSensorChanged, stamped with milliseconds since the start.
            detector.b.onSensorChanged(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0, 0, z}).setTimestamp(t).build());
            detector.b.onSensorChanged(SensorEventBuilder.newBuilder()
                    .setSensor(orientation).setValues(new float[]{90, 0, 0}).setTimestamp(t).build());
            Thread.sleep(10);
        }
        detector.b();

        int count = detector.d();
        // Eight peaks are fed, but any count from 4 to 9 passes.
        assertTrue("steps: " + count, count >= 4 && count <= 9);
        synchronized (steps) {
            // Each counted step must match exactly one callback.
            assertEquals(count, steps.size());
            for (double[] step : steps) {
                assertTrue(step[0] >= 0.5 && step[0] <= 0.85);
                // The second value must lie within 5 of the heading fed in.
                assertEquals(90, step[1], 5);
            }
        }
    }
}
