package com.baidu.location.indoor;

import java.util.TimerTask;

/**
 * The sampling task o.a() schedules: each run turns the latest sensor readings into steps.
 */
class q extends TimerTask {
    final o a;

    q(o paramPedometer) {
        this.a = paramPedometer;
    }

    @Override
    public void run() {
        a.l();
    }
}
