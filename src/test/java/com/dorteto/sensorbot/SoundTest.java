/*
 * Replaces MediaRecorder's shadow with Microphone, so every amplitude read returns 1000, and
 * checks the Sound Level tile across pause and resume. 20 × log10(1000) = 60, so the tile reads
 * 60.00 while the activity runs.
 */
package com.dorteto.sensorbot;

import static com.dorteto.sensorbot.TestKit.*;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.media.MediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/** The sound level tile, with a microphone that always hears amplitude 1000. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundTest.Microphone.class)
public class SoundTest {
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        protected int getMaxAmplitude() {
            return 1000;
        }
    }

    @Test
    public void soundLevelIsTwentyLogOfTheAmplitudeWhileTheActivityRuns() throws InterruptedException {
        grant(Manifest.permission.RECORD_AUDIO);
        ActivityController<MainActivity> controller = start();
        poll();
        assertEquals("Sound Level [] 60.00", tile(controller.get(), "Sound Level"));
        controller.pause();
        poll();
        // While paused the tile reads 0.00.
        assertEquals("Sound Level [] 0.00", tile(controller.get(), "Sound Level"));
        controller.resume();
        poll();
        // After resume the readings come back.
        assertEquals("Sound Level [] 60.00", tile(controller.get(), "Sound Level"));
    }
}
