package com.sydanix.icommunity;

import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The start's phone's microphone (robolectric.properties registers it): when a recording stops, the file the recorder
 * was given holds one, the clip -Dstart.microphone=PATH names, or the stand-in's seed clip.
 */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        try {
            Files.copy(Paths.get(System.getProperty("start.microphone", "stubs/standin/backend/files/voice.amr")),
                    Paths.get(getOutputPath()), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
