/*
 * Shows a count of seconds as zero-padded hours:minutes:seconds and counts it down with a
 * CountDownTimer that ticks once a second. setCountTime must come before startCountDown, which
 * replaces any timer already running. onFinish shows zero and then calls the end listener. The
 * setters return this so calls can be chained.
 */
package com.sydanix.icommunity.widget.zCountDownView;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts down the seconds it is given and shows what is left as HH:mm:ss; calls its end listener at zero.
 */
public class CountDownView extends TextView {
    private long countTime;
    private CountDownTimer timer;
    private CountDownEndListener endListener;

    public CountDownView(Context context) {
        super(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The time left, in seconds. */
    public CountDownView setCountTime(long seconds) {
        countTime = seconds;
        show(seconds);
        return this;
    }

    public CountDownView startCountDown() {
        cancel();
        // 0 seconds gives a timer that finishes at once.
        timer = new CountDownTimer(countTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 4300 ms left shows 5, so the display does not drop a second early.
                show((millisUntilFinished + 999) / 1000);
            }

            @Override
            public void onFinish() {
                // Zero is shown before the listener runs.
                show(0);
                if (endListener != null) {
                    endListener.onCountDownEnd();
                }
            }
        };
        timer.start();
        return this;
    }

    public CountDownView setCountDownEndListener(CountDownEndListener listener) {
        endListener = listener;
        return this;
    }

    /** Stops the count and forgets the end listener. */
    public void destoryCountDownView() {
        cancel();
        endListener = null;
    }

    private void cancel() {
        if (timer != null) {
            // Nulling the field makes later cancel calls do nothing.
            timer.cancel();
            timer = null;
        }
    }

    private void show(long seconds) {
        // For example, 3725 gives 01:02:05; more than 99 hours shows extra hour digits. Locale.US
        // keeps the digits ASCII.
        setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60));
    }

    public interface CountDownEndListener {
        void onCountDownEnd();
    }
}
