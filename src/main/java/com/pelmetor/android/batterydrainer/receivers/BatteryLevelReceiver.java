/*
 * On each broadcast, reads the current sticky battery-status intent, works out charge percent,
 * charging state and temperature, writes them into the host activity's views, and caps the
 * drain-target seek bar at the current percent. It then passes the percent to the activity through
 * IUpdateable. The activity must be supplied through the one-argument constructor, implement
 * IUpdateable and contain all seven views looked up here.
 */
package com.pelmetor.android.batterydrainer.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelmetor.android.batterydrainer.MainActivity;
import com.pelmetor.android.batterydrainer.R;
import com.pelmetor.android.batterydrainer.utils.IUpdateable;

public class BatteryLevelReceiver extends BroadcastReceiver {

    /**
     * Host whose views are filled and which is cast to IUpdateable; only the one-argument
     * constructor sets it.
     */
    private Activity activity;
    /**
     * Last computed charge percent, kept so getBatteryPct can return it between broadcasts.
     */
    private float    batteryPct;

    public BatteryLevelReceiver(Activity activity) {
        this.activity = activity;
    }

    public BatteryLevelReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver returns the current sticky battery intent without
        // subscribing, so status, level and scale come from it rather than from the received
        // intent.
        Intent batteryStatus = activity.registerReceiver(null, ifilter);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
        // Are we charging / charged?

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The float cast keeps fractions: level 45 with scale 50 gives 4500 / 50f = 90.0.
        batteryPct = level * 100 / (float) scale;

        int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        // The extra is in tenths of a degree; 315 becomes 31.5 and the int cast truncates it to
        // 31.
        int temperatureInC = (int) (temp / 10f);

        TextView tBatteryLevel = (TextView) activity.findViewById(R.id.tBatteryLevel);
        TextView tBatteryCapacity = (TextView) activity.findViewById(R.id.tBatteryCapacity);
        TextView tCharging = (TextView) activity.findViewById(R.id.tCharging);
        ImageView iCharging = (ImageView) activity.findViewById(R.id.iCharging);
        TextView tTemperature = (TextView) activity.findViewById(R.id.tTemperature);
        TextView tDrainTarget = (TextView) activity.findViewById(R.id.tDrainTarget);
        SeekBar sDrainTarget = (SeekBar) activity.findViewById(R.id.sDrainTarget);

        tBatteryLevel.setText("Current battery level: " + batteryPct + "%");
        tBatteryCapacity.setText("Battery capacity: " + level + " / " + scale);
        tCharging.setText(isCharging ? "Charging" : "Not charging");
        iCharging.setImageResource(isCharging ? R.drawable.ic_dot_green : R.drawable.ic_dot_red);
        tTemperature.setText("Temperature: " + temperatureInC + " " + Character.toString('\u00B0') + "C");
        // The max is the truncated percent, so the target cannot be set above the current level;
        // 87.5 gives a max of 87.
        sDrainTarget.setMax((int) batteryPct);
        tDrainTarget.setText("Drain battery down to specifed level: " + MainActivity.DRAIN_TARGET + "%");
        sDrainTarget.setProgress(MainActivity.DRAIN_TARGET);

        ((IUpdateable) activity).update(this.batteryPct);
    }

    /**
     * Returns 0 until the first onReceive has run.
     */
    public float getBatteryPct() {
        return batteryPct;
    }
}
