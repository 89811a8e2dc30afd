package com.pelmetor.android.batterydrainer.utils;

import android.os.SystemClock;

/**
 * Starts when created and measures on the elapsed-realtime clock, which keeps counting in deep
 * sleep.
 */
public class Stopwatch {

    private final long startMillis = SystemClock.elapsedRealtime();

    public ElapsedTime getElapsedTime() {
        return new ElapsedTime(SystemClock.elapsedRealtime() - startMillis);
    }

    public static class ElapsedTime {
        private final long millis;

        ElapsedTime(long millis) {
            this.millis = millis;
        }

        public long getElapsedRealtimeMillis() {
            return millis;
        }
    }
}
