/*
 * Callback that receives a progress bar's current value and its maximum.
 */
package com.sydanix.icommunity.widget.numberprogressbar;

public interface OnProgressBarListener {
    void onProgressChange(int current, int max);
}
