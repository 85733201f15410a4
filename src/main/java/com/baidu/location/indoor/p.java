/*
 * Feeds sensor events into the o instance it was built with. Accelerometer and orientation
 * readings update o's shared fields and sample counters, while gyroscope readings are only
 * forwarded. For all three types, the values go to a_2.a with a type code (4, 1 or 5) when o.k and
 * a_2.b() are both true. Other sensor types are ignored.
 */
package com.baidu.location.indoor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.baidu.location.indoor.mapversion.a_2;

class p implements SensorEventListener {
    final o a;

    p(o paramPedometer) {
        this.a = paramPedometer;

    }

    @Override
    public void onAccuracyChanged(Sensor paramSensor, int paramInt) {
    }

    @Override
    public void onSensorChanged(SensorEvent paramSensorEvent) {
        switch (paramSensorEvent.sensor.getType()) {
            default:
                return;
            case Sensor.TYPE_GYROSCOPE:
                float[] fGyro=paramSensorEvent.values.clone();
                if (a.k) {
                    if (a_2.b()) {
                        a_2.a(4,fGyro,paramSensorEvent.timestamp);
                    }
                }
                break;
            case Sensor.TYPE_ACCELEROMETER:
                float[] fAccel = paramSensorEvent.values.clone();

                a.q=fAccel.clone();
                if (a.k) {
                    if (a_2.b()) {
                        a_2.a(1,fAccel,paramSensorEvent.timestamp);
                    }
                }

                // The high-pass output is used only for the moving/still check below. The raw copy
                // in q feeds step detection.
                float[] fHighPassValues=a.a(fAccel[0],fAccel[1],fAccel[2]);//高通滤波

                a.v+=1;
                if (a.v>=20) {
                    // Squared magnitude, with hysteresis: still turns to moving above 4 (2 m/s²),
                    // and moving turns to still below 0.01 (0.1 m/s²). Values in between keep the
                    // current state.
                    double fMagnitude=(fHighPassValues[0] * fHighPassValues[0] +
                            fHighPassValues[1] * fHighPassValues[1] +
                            fHighPassValues[2] * fHighPassValues[2]);
                    if (a.n == 0) {
                        if (fMagnitude>4){
                            a.n = 1;
                        }
                    } else if (fMagnitude<0.01f){
                        a.n = 0;
                    }
                }
                break;
            case Sensor.TYPE_ORIENTATION:
                float[] fOrientation =paramSensorEvent.values.clone();
                if (a.k) {
                    if (a_2.b()) {
                        a_2.a(5, fOrientation, paramSensorEvent.timestamp);
                    }
                }
                //最后一个值常为0，做删除处理。若为0则不向listener发送信息
                a.P[a.O]=fOrientation[0];
                a.O+=1;
                if (a.O==a.N) {
                    a.O=0;
                }
                a.w+=1;
                // From the 20th orientation sample on, validity is rechecked on every event. If
                // the last 20 azimuths are all at most 1e-7, the orientation sensor is
                // unregistered, r keeps its last values and Q stays false.
                if (a.w>=20) {
                    a. Q =a.i();
                    if (!a.Q) {
                        a.d.unregisterListener(a.b, a.h);
                    }
                    double gama =0.7;
                    // The azimuth is smoothed by moving 70% toward the new reading along the
                    // shorter arc; pitch and roll are copied unsmoothed.
                    a.r[0] = a.a(a.r[0], fOrientation[0], gama);
                    a.r[1] = fOrientation[1];
                    a.r[2] = fOrientation[2];
                }
        }
    }
}
