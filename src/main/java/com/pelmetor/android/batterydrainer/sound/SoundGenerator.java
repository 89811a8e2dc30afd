package com.pelmetor.android.batterydrainer.sound;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Plays a 10 Hz sine tone lasting 5 seconds and re-posts itself on the handler to repeat until
 * stopSound is called.
 */
public class SoundGenerator {

    private final int        duration   = 5; // seconds
    private final int        sampleRate = 8000;
    private final int        numSamples = duration * sampleRate;
    private final double[]   sample     = new double[this.numSamples];
    private final double     freqOfTone = 10.0; // hz
    private       Handler    handler    = new Handler();
    private       Runnable   runnable;
    private       AudioTrack track;
    private final byte[]     generatedSnd;

    public SoundGenerator() {
        // Each 16-bit sample takes two bytes, so 40000 samples need 80000 bytes.
        generatedSnd = new byte[2 * this.numSamples];
    }


    public void initTone() {
        // fill out the array
        for (int i = 0; i < numSamples; ++i) {
            // One period spans sampleRate / freqOfTone = 800 samples.
            sample[i] = Math.sin(2 * Math.PI * i / (sampleRate / freqOfTone));
        }

        // convert to 16 bit pcm sound array
        // assumes the sample buffer is normalised.
        int idx = 0;
        for (final double dVal : sample) {
            // scale to maximum amplitude
            final short val = (short) ((dVal * 32767));
            // in 16 bit wav PCM, first byte is the low order byte
            generatedSnd[idx++] = (byte) (val & 0x00ff);
            // Masking before the shift keeps the sign bits of a negative sample out of the high
            // byte.
            generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);

        }

        this.runnable = new Runnable() {
            @Override
            public void run() {
                playSound();
            }
        };

    }

    public void playSound() {
        try {
            // The tone before has ended by now; release it before the next one takes its place.
            if (track != null) track.release();
            track = new AudioTrack(
                    AudioManager.STREAM_MUSIC, sampleRate,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, generatedSnd.length,
                    AudioTrack.MODE_STATIC);
            track.write(generatedSnd, 0, generatedSnd.length);
            track.play();
            // Posting again after the tone's length keeps the sound repeating. stopSound cancels
            // the next repeat and releases the tone still playing.
            handler.postDelayed(this.runnable, duration * 1000);
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "sound", e.toString());
        }
    }

    /**
     * Does nothing before initTone, since runnable is still null then.
     */
    public void stopSound() {
        if (this.handler != null && this.runnable != null) {
            this.handler.removeCallbacks(this.runnable);
        }
        if (this.track != null) this.track.release();
    }
}
