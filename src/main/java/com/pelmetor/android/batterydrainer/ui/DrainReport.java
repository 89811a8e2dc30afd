/*
 * Stores one drain report per SharedPreferences file, named by the report's numeric id. saveReport
 * takes the next id from AppState, writes five keys and then advances the id counter. The
 * constructor reads the same keys back, using 0 or null where a key is missing, and removeReport
 * empties the file for a given id.
 */
package com.pelmetor.android.batterydrainer.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmetor.android.batterydrainer.utils.AppState;

public class DrainReport {

    private int    id;
    private String date;
    private long   durationMS;
    private float  drainedPercentage;
    private float  drainRate;

    /**
     * Key names must match those written in saveReport.
     */
    public DrainReport(SharedPreferences s) {
        this.id = s.getInt("id", 0);
        this.date = s.getString("date", null);
        this.durationMS = s.getLong("durationMS", 0l);
        this.drainedPercentage = s.getFloat("drainedPercentage", 0f);
        this.drainRate = s.getFloat("drainRate", 0f);
    }

    public static void saveReport(AppState state, String date, long durationMS, float drainedPercentage) {
        int reportId = state.getNextReportId();
        SharedPreferences s = state.getSharedPreferences(String.valueOf(reportId), Context.MODE_PRIVATE);
        s.edit().putInt("id", reportId).apply();
        s.edit().putString("date", date).apply();
        s.edit().putLong("durationMS", durationMS).apply();
        s.edit().putFloat("drainedPercentage", drainedPercentage).apply();
        // Stored as seconds per percent drained: 600000 ms over 5% gives 600 / 5 = 120 s.
        s.edit().putFloat("drainRate", durationMS / 1000f / drainedPercentage).apply();
        state.increaseReportId(reportId);
    }

    public static void removeReport(AppState state, int reportId) {
        SharedPreferences s = state.getSharedPreferences(String.valueOf(reportId), Context.MODE_PRIVATE);
        // The clear that follows empties the file, so a later read through the constructor gets
        // every default.
        s.edit().putInt("id", -1).apply();
        s.edit().clear().apply();
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public long getDurationMS() {
        return durationMS;
    }

    public float getDrainedPercentage() {
        return drainedPercentage;
    }

    public float getDrainRate() {
        return drainRate;
    }

}
