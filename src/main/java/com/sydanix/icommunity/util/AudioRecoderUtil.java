/*
 * Records microphone audio as AMR-NB into a new file per recording and reports progress through an
 * optional listener. startRecord sets up the MediaRecorder and starts a polling loop on the
 * main-looper handler. updateMicStatus reposts itself every SPACE ms while a recorder exists.
 * stopRecord cancels the loop, releases the recorder and reports the file. A non-null
 * mMediaRecorder is the one recording flag that all three methods check.
 */
package com.sydanix.icommunity.util;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;

import java.io.File;
import java.io.IOException;

/**
 * Records voice to an AMR file under the external storage's "record" folder. While recording, the
 * listener gets the level in decibels (0..~90) and the elapsed time every 100 ms; at the end it gets
 * the file path and the length. Both run on the main looper.
 */
public class AudioRecoderUtil {

    public interface OnAudioStatusUpdateListener {
        void onUpdate(double db, long time);

        void onStop(String filePath, long time);
    }

    /**
     * This is the polling interval, in ms, between level updates.
     */
    private static final int SPACE = 100;

    private final Log logger = LogFactory.getLog(AudioRecoderUtil.class);
    private final String folderPath;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaRecorder mMediaRecorder;
    private String filePath;
    private long startTime;
    /**
     * This cap in ms is passed to setMaxDuration and also clamps the reported length; 0 or less
     * leaves both unlimited.
     */
    private int maxLength = 60000;
    private OnAudioStatusUpdateListener audioStatusUpdateListener;

    private final Runnable mUpdateStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };

    public AudioRecoderUtil() {
        folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/record/";
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        this.audioStatusUpdateListener = listener;
    }

    public void startRecord() {
        // A second start while recording is ignored, so the current file and recorder stay in
        // place.
        if (mMediaRecorder != null) {
            return;
        }
        new File(folderPath).mkdirs();
        // A millisecond timestamp names the file, so each recording gets its own file.
        filePath = folderPath + System.currentTimeMillis() + ".amr";
        mMediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs the source, then the format, then the encoder and output file,
            // all before prepare and start; this order is kept.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(filePath);
            mMediaRecorder.setMaxDuration(maxLength);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            startTime = System.currentTimeMillis();
            // The first update runs right away, and it reposts itself for the later ones.
            updateMicStatus();
        } catch (IOException | RuntimeException e) {
            logger.error("start record: " + e);
            // The recorder is released and cleared on failure, so a later startRecord can try
            // again.
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * Ends the recording and reports the file and its length in ms.
     */
    public void stopRecord() {
        if (mMediaRecorder == null) {
            return;
        }
        long time = System.currentTimeMillis() - startTime;
        // For example, a stop at 60400 ms with the 60000 ms cap reports 60000.
        if (maxLength > 0 && time > maxLength) {
            time = maxLength;
        }
        // Cancelling the pending update first stops any further onUpdate calls for this recording.
        mHandler.removeCallbacks(mUpdateStatusTimer);
        boolean stopped = true;
        try {
            // stop throws when no valid audio was captured, such as a stop right after start; the
            // file is then deleted and no onStop is sent.
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            logger.error("stop record: " + e);
            stopped = false;
        }
        mMediaRecorder.release();
        mMediaRecorder = null;
        if (!stopped) {
            new File(filePath).delete();
            return;
        }
        if (audioStatusUpdateListener != null) {
            audioStatusUpdateListener.onStop(filePath, time);
        }
    }

    private void updateMicStatus() {
        if (mMediaRecorder == null) {
            return;
        }
        int amplitude = mMediaRecorder.getMaxAmplitude();
        // The level is 20 * log10 of the peak amplitude since the last call. For example, 1000
        // gives 60 dB and 32767 gives about 90; an amplitude of 0 or 1 reports 0.
        double db = amplitude > 1 ? 20 * Math.log10(amplitude) : 0;
        if (audioStatusUpdateListener != null) {
            audioStatusUpdateListener.onUpdate(db, System.currentTimeMillis() - startTime);
        }
        // This is checked again because a listener that calls stopRecord inside onUpdate has
        // already cleared the recorder.
        if (mMediaRecorder != null) {
            mHandler.postDelayed(mUpdateStatusTimer, SPACE);
        }
    }
}
