/*
 * Counts steps from accelerometer samples and gives, for each step, an estimated step length and a
 * heading in degrees to a listener. The sensor listener p writes raw acceleration into q, a
 * smoothed orientation into r and the azimuth ring P, and counts samples in v and w. l() works on
 * copies of q and r, keeping a magnitude window for the moving/still flag and a short history for
 * peak-to-drop step detection. a() registers the sensors and starts a Timer running task q every
 * 30 ms after 500 ms, and b() undoes both. c() and d() hold back results until 20 accelerometer
 * samples have arrived.
 */
package com.baidu.location.indoor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.baidu.location.indoor.mapversion.a_2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class o{
    
    public interface a {

        void a(double stepSize, double directionAngle) ;
    }
    
    /**
     * 加速度采样计数
     */
    int v;
    /**
     * 方向采样计数
     */
    int w;
    /**
     * 加速度变化阈值
     */
    private double z=1.6;
    /**
     * 最小的步数间隔
     */
    private int A=440;
    //数据更新周期（毫秒）
    final private long j=30;
    /**
     * SensorManager对象
     */
    SensorManager d;
    /**
     * 是否启用传感器数据记录
     */
    boolean k=true;
    /**
     * Sampling rate passed to registerListener; the public constructor sets it to 1, which is
     * SensorManager.SENSOR_DELAY_GAME.
     */
    private int f;
    /**
     * 是否已锁定
     */
    private boolean l=false;
    /**
     * 是否已经处理过锁定
     */
    private boolean m=false;

    /**
     * 加速度传感器对象
     */
    private Sensor g;
    /**
     * 方向传感器
     */
    Sensor h;
    /**
     * 陀螺仪传感器
     */
    private Sensor i;

    /**
     *当前移动状态
     */
    volatile int n=1;
    /**
     * 累计的移动状态标志
     */
    private int o=1;
    /**
     * 高通滤波的重力分量估计
     */
    private float[] p=new float[3];
    /**
     * 加速度传感器数据
     */
    float[] q={0,0,0};
    /**
     * 方向传感器数据
     */
    double[] r={0,0,0};
    /**
     * 移动状态窗口大小
     */
    private int s=31;
    /**
     * 加速度幅值窗口
     */
    private double[] t=new double[s];
    /**
     * Write position in t; it wraps to 0 after s entries, and each wrap triggers a variance check.
     */
    private int u=0;
    /**
     * 加速度数据变化历史
     */
    private double[] x=new double[6];
    /**
     * Next write slot in the six-entry ring x, always kept in 0..5.
     */
    private int y=0;
    /**
     * 最后的步时间
     */
    private long B=0;
    /**
     *总步数
     */
    private int C=0;
    /**
     * Samples since the last step; the step-length formula is used only while this is between 1
     * and 39.
     */
    private int D=0;
    private double E=0.0;
    /**
     * 加速度变化最大值
     */
    private double F=0.0;
    /**
     * 加速度变化最小值
     */
    private double G=100.0;
    /**
     * 最小步长
     */
    private double H=0.5;
    /**
     * 步长
     */
    private double I=H;
    /**
     * 最大步长
     */
    private double J=0.85;
    /**
     * 步长系数
     */
    private double K=0.42;

    private int L=-1;
    /**
     * 磁偏角
     */
    private float M=0.0f;


    /**
     * Size of the azimuth ring P that p fills.
     */
    int N=20;
    /**
     * Write index into P, wrapped back to 0 at N.
     */
    int O=0;
    double P[]=new double[N];
    /**
     * Set by p from i(); while false, steps are reported only when the heading came from a_2.c().
     */
    boolean Q =false;

    private a c;
    /**
     * Heading of the last detected step, or -1 before any step.
     */
    private double R=-1.0;
    /**
     * Sensor availability string built by j(); stays null if j() failed.
     */
    private String S=null;

    //采样更新计时器
    Timer a;
    /**
     * True while sensors are registered and the timer runs; keeps a() and b() from acting twice.
     */
    private boolean e;

    public SensorEventListener b = new p(this);

    /**
     * Moves point1 toward point2 by the fraction gama along the shorter arc. Example: 350 toward
     * 10 with gama 0.7 gives a difference of -340, corrected to 20, so the result is 364. The
     * result is not wrapped back into 0..360.
     */
    double a(double point1, double point2,double gama) {
        double value=point2-point1;
        if (value<-180.) {
            value+=360;
        } else if (value>180.) {
            value-=360.;
        }
        value=point1+gama*value;
        return value;
    }

    /**
     * Sample variance with an n-1 denominator, so the array needs at least two entries; l() always
     * passes the 31-entry window t.
     */
    private double a(double[] fVector) {
        int i;

        double mean = 0.0;
        int vectorLength = fVector.length;

        // compute mean
        for (i = 0; i < vectorLength; i++) {
            mean += fVector[i];
        }
        mean = mean / vectorLength;

        // compute variance
        double var = 0.0;

        for (i = 0; i < vectorLength; i++) {
            var += (fVector[i] - mean) * (fVector[i] - mean);
        }
        var /= (vectorLength - 1);

        return var;
    }


    /**
     * Stores a magnitude in the six-entry ring x and advances y, so x keeps the newest six values
     * for b().
     */
    private void a(double value) {
        x[y%6] =value;
        y++;
        y%=6;
    }

    /**
     * ORs a state into o, so a(0) never clears it; once any window is moving, o stays 1 until f()
     * resets it.
     */
    private synchronized void a(int state){
        o|=state;
    }

    /**
     * 自定义的 high pass filter
     */
    float[] a(float x, float y, float z) {
        final float alpha = 0.8f;

        final float[] values = new float[3];
        p[0] = alpha * p[0] + (1 - alpha) * x;
        p[1] = alpha * p[1] + (1 - alpha) * y;
        p[2] = alpha * p[2] + (1 - alpha) * z;

        values[0] = x - p[0];
        values[1] = y - p[1];
        values[2] = z - p[2];

        return values;
    }

    /**
     * True if any of the five earlier magnitudes exceeds the newest one by more than g, a sharp
     * drop after a peak. The +12 keeps indexes non-negative: with y=0 and i=5, (0-1-5+12)%6 is 0.
     */
    private boolean b(double g) {
        for (int i = 1; i <= 5; i++) {
            if (x[(y - 1 - i + 6+6) % 6] - x[(y - 1+6) % 6] > g) {
                return true;
            }
        }
        return false;
    }

    /**
     * An all-zero azimuth ring counts as no usable orientation data; any entry above 1e-7 makes it
     * valid.
     */
    final boolean i() {
        boolean isSampleValid = false;

        for (int i = 0; i < N; i++) {
            if (P[i] > 1.e-7)
                isSampleValid = true;
        }

        return isSampleValid;
    }

    /**
     * The gyroscope is requested only when a_2.b() is true. Any exception ends construction with
     * the remaining sensors null, and a() skips null sensors.
     */
    private o(Context paramContext, int paramInt) {
        try {
            d = (SensorManager) paramContext.getSystemService(Context.SENSOR_SERVICE);
            this.f=paramInt;
            this.g =d.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            this.h =d.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            if (a_2.b()) {
                this.i = d.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            }
            j();

        } catch (Exception e) {
            return;
        }

    }
    public o(Context paramContext, a paramStepListener) {
        this(paramContext, 1);
        this.c=paramStepListener;
    }

    /**
     * Clears the recording flag that gates the a_2 calls in p and the a_2.c() heading in l().
     */
    private void k() {
        this.k = false;
    }

    /**
     * Does nothing until 20 accelerometer samples have arrived. Each call adds the magnitude to t
     * and x and updates the peak F and trough G since the last step. Every 31 samples the moving
     * flag n stays 0 only if it was already 0 and the window variance is under 0.3. A step needs
     * more than A=440 ms since the last one and a drop greater than z=1.6.
     */
    final void l() {
            if (this.v<20) {
                return;
            } else {
            long currentTime=System.currentTimeMillis();
            float[] fAccel=new float[3];
            double[] fOrien=new double[3];
            System.arraycopy(this.q,0,fAccel,0,3);
            System.arraycopy(this.r,0,fOrien,0,3);
            double accelMagnitude=Math.sqrt(fAccel[0] * fAccel[0] +
                    fAccel[1] * fAccel[1] +
                    fAccel[2] * fAccel[2]);
                t[u] =accelMagnitude;
                a(accelMagnitude);//加速度变化率记录
                D+=1;
                if (accelMagnitude>F) {
                    F =accelMagnitude;
                } else if (accelMagnitude<G) {
                    G =accelMagnitude;
                }

                u+=1;
                if (u==s) {
                    u=0;
                    double variance =a(t);//计算方差
                    if (n ==0 && variance<0.3) {
                        a(0);
                        n =0;
                    } else {
                        a(1);
                        n=1;
                    }
                }


                //则步数增加
                if (currentTime-B>A && b(z)) {
                    C++;
                    B = currentTime;//记录最新步数记录的时间
                    double heading = fOrien[0];
                    double headingDegree = fOrien[0];//底层获取的磁场方向
                    boolean fromRecorder = false;
                    if (this.k && l && a_2.b()) {
                        heading = a_2.c()[0];//获取系统返回角度
                        if (Double.isNaN(heading)||heading<0) {
                            heading = fOrien[0];
                        }
                        fromRecorder = true;//航向角取自系统返回角度
                    }
                    // Example: F-G=4 gives sqrt(sqrt(4))≈1.414, times 0.42 ≈0.594 m, inside the
                    // 0.5..0.85 clamp. After 40 or more samples without a step, the minimum 0.5 is
                    // used.
                    if (D<40&&D> 0) {
                        I = Math.sqrt(Math.sqrt(F - G)) * K;
                        //使用步长系数和峰值估计步长
                        if (I>J) {
                            I=J;
                        } else if (I<H) {
                            I=H;
                        }
                    } else {
                        I=H;
                    }

                    //添加了磁偏角信息
                    headingDegree = heading + M;
                    // Wraps the heading after adding declination M: 365 becomes 5 and -10 becomes
                    // 350, while exactly 360 is left unchanged.
                    while (headingDegree>360) {
                        headingDegree -= 360;
                    }
                    while (headingDegree<0) {
                        headingDegree += 360;
                    }

                    // Starts the next step's peak and trough from the current magnitude.
                    D = 1;
                    F = accelMagnitude;
                    G = accelMagnitude;
                    this.R = headingDegree;
                    if (this.Q||fromRecorder) {
                        c.a(I, headingDegree);
                    }

                }


        }
    }

    /**
     * The timer and flag e are set only when an accelerometer exists, so without one each call
     * retries registering orientation and gyroscope. Any registration failure clears k.
     */
    public void a() {
        if (!this.e) {
            if (this.g != null) {
                try {
                    this.d.registerListener(this.b, this.g, f);

                } catch (Exception localException) {
                    k=false;
                }

                this.a=new Timer("UpdateData", false);
                q localUpdateTask=new q(this);
                this.a.schedule(localUpdateTask, 500L, this.j);
                this.e = true;
            }
            if (this.h != null) {
                try {
                    this.d.registerListener(this.b, this.h, f);
                } catch (Exception localException) {
                    k=false;
                }
            }
            if (this.i != null) {
                try {
                    this.d.registerListener(this.b, this.i, f);
                } catch (Exception localException) {
                    k=false;
                }
            }
        }
    }

    /**
     * The first time the lock is set after construction or b(), k is cleared once; m keeps this
     * from repeating until b() resets it.
     */
    public void a(boolean paramBoolean) {
        this.l = paramBoolean;
        if (this.l && !m ) {
            k();
            this.m=true;
        }
    }

    /**
     * Unregisters every sensor of listener b at once, then stops and drops the timer so a() can
     * start a new one. k is not restored here.
     */
    public void b() {
        if (this.e) {
            try{
                d.unregisterListener(this.b);
            } catch (Exception e){

            }

            if (a_2.b()) {
                a_2.a();
            }
            this.a.cancel();
            this.a.purge();
            this.a=null;
            this.e=false;
            this.m = false;
            return;
        }
    }

    /**
     * 返回移动状态
     */
    public synchronized int c() {
        // Reports moving (1) until 20 accelerometer samples, then the accumulated flag o.
        if (v < 20) {
            return (1);
        } else {
            return o;
        }
    }

    public synchronized int d() {

        // -1 means fewer than 20 accelerometer samples so far.
        if (v<20) {
            return -1;
        } else {
            return C;
        }

    }
    public double e(){

        return this.R;
    }

    /**
     * Clears the accumulated flag so that the next moving window sets it again.
     */
    public synchronized void f() {
        o = 0;
    }

    public boolean g() {
        return l;
    }
    /**
     * Builds one '0'/'1' character per tracked sensor type, placed by the index in the map: 7
     * characters below API 18 and 9 from API 18 on. Example: a device with accelerometer, linear
     * acceleration, gyroscope and magnetometer below API 18 gives "1101100". Types not in the map
     * are skipped.
     */
    private void j(){
        try{
            List<Sensor> sensorList= this.d.getSensorList(Sensor.TYPE_ALL);
            Map<Integer,Integer> typeIndexMapping=new HashMap();
            typeIndexMapping.put(Sensor.TYPE_ACCELEROMETER, Integer.valueOf(0));
            typeIndexMapping.put(Sensor.TYPE_LINEAR_ACCELERATION, Integer.valueOf(1));
            typeIndexMapping.put(Sensor.TYPE_GRAVITY, Integer.valueOf(2));
            typeIndexMapping.put(Sensor.TYPE_GYROSCOPE, Integer.valueOf(3));
            typeIndexMapping.put(Sensor.TYPE_MAGNETIC_FIELD, Integer.valueOf(4));
            typeIndexMapping.put(Sensor.TYPE_ROTATION_VECTOR, Integer.valueOf(5));
            typeIndexMapping.put(Sensor.TYPE_PRESSURE, Integer.valueOf(6));
            if ((Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2)) {
                typeIndexMapping.put(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED, Integer.valueOf(7));
                typeIndexMapping.put(Sensor.TYPE_GYROSCOPE_UNCALIBRATED, Integer.valueOf(8));
            }
            char[] seneorStatus=new char[typeIndexMapping.size()];
            for (int i=0; i<seneorStatus.length; i++) {
                seneorStatus[i] = '0';
            }
            for (Sensor sensor:sensorList) {
                int i=sensor.getType();
                if (!typeIndexMapping.containsKey(i)) {
                    continue;
                }
                int index=typeIndexMapping.get(i);
                if (index>=seneorStatus.length) {
                    continue;
                }
                seneorStatus[index]='1';
            }
            S=new String(seneorStatus);

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

    }
    protected String h() {
        return S;
    }
}
