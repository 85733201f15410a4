/*
 * Inflates a voice-message row and plays one audio file through a MediaPlayer the view owns.
 * setVoiceResource detaches the click handler, stops and resets the player, then prepares the new
 * source on an io thread. Only after preparation succeeds does it attach, on the main thread, a
 * click handler that starts playback and the playing animation. The completion listener and
 * stopVoice both restore the static play icon and stop the animation.
 */
package com.sydanix.icommunity.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydanix.icommunity.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

/**
 * 录音视图
 */
public class RecordView extends LinearLayout {

    private AnimationDrawable playingAD;

    private ImageView playingIV;

    private TextView timeTV;

    private RelativeLayout voiceMsgRL;

    private MediaPlayer mediaPlayer;

    public RecordView(Context context) {
        super(context);
        init(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * 初始化视图与播放器
     *
     * @param context
     * @param attrs
     */
    private void init(Context context, AttributeSet attrs) {

        LayoutInflater.from(context).inflate(R.layout.view_voice_msg, this);

        // The cast requires the drawable to be an animation resource; the same instance is swapped
        // into playingIV while playing.
        playingAD = (AnimationDrawable) context.getResources().getDrawable(R.drawable.anim_playing);

        voiceMsgRL = (RelativeLayout) findViewById(R.id.voice_msg_rl);

        playingIV = (ImageView) findViewById(R.id.playing_iv);

        timeTV = (TextView) findViewById(R.id.time_length_tv);

        mediaPlayer = new MediaPlayer();
        // Without looping, playback ends and the completion listener resets the icon after one
        // play.
        mediaPlayer.setLooping(false);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playingIV.setImageResource(R.mipmap.ic_play_3);
                playingAD.stop();
            }
        });

    }

    /** 设置当前语音的播放时长 */
    public void setShowTime(String showTime) {
        timeTV.setText(showTime);
    }

    public void setVoiceResource(String filePath) {
        // The old handler is removed first, so a tap while the new file is preparing cannot start
        // the player.
        voiceMsgRL.setOnClickListener(null);
        stopVoice();
        // reset() returns the player to its idle state, which setDataSource needs before a second
        // file can be set.
        mediaPlayer.reset();
        Flowable.just(filePath).map(new Function<String, Object>() {
            @Override
            public Object apply(String s) throws Exception {
                // Stays "error" unless both calls succeed. The return inside finally also discards
                // any other exception, so every failure reaches the subscriber as "error".
                String result = "error";
                try {
                    mediaPlayer.setDataSource(s);
                    mediaPlayer.prepare();
                    result = "prepare";
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    return result;
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // On "error" no click handler is attached, so the row does nothing when
                        // tapped.
                        if (!"prepare".equals(o)) {
                            return;
                        }
                        // The click handler is only attached after successful preparation, so
                        // taps before then do nothing.
                        voiceMsgRL.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Taps during playback are ignored; there is no pause or restart.
                                if (!mediaPlayer.isPlaying()) {
                                    playingIV.setImageDrawable(playingAD);
                                    playingAD.start();
                                    mediaPlayer.start();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 停止语音播放
     */
    public void stopVoice() {
        // Acts only while playing, so calling it on an idle or reset player leaves the icon and
        // animation as they are.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            playingIV.setImageResource(R.mipmap.ic_play_3);
            playingAD.stop();
        }
    }

}
