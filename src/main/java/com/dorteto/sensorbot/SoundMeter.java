package com.dorteto.sensorbot;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Reads the microphone's loudness through a MediaRecorder that records to nowhere. start() may be
 * called while it already runs; getAmplitude() gives 0 while it is stopped.
 */
public class SoundMeter {
    private MediaRecorder recorder = null;

    public void start() {
        if (recorder != null)
            return;
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile("/dev/null");
        try {
            recorder.prepare();
        } catch (IOException e) {
            recorder.release();
            recorder = null;
            return;
        }
        recorder.start();
    }

    public void stop() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }

    // The highest amplitude since the last call.
    public double getAmplitude() {
        if (recorder != null)
            return recorder.getMaxAmplitude();
        return 0;
    }
}
