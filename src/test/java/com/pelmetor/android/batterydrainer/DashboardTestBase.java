/*
 * Shared setup for the dashboard tests. launch builds MainActivity through its full lifecycle, the
 * helpers click views and read text, and battery posts the sticky broadcast the dashboard reads.
 * Every helper that changes something runs the main looper afterwards, so posted work is done
 * before a test asserts. Subclasses share the controller and activity fields, and each launch
 * replaces them.
 */
package com.pelmetor.android.batterydrainer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the dashboard as Android does and drives it through its views. */
@RunWith(RobolectricTestRunner.class)
public abstract class DashboardTestBase {

    /**
     * Every option checkbox on the dashboard. only walks this list, so an option missing here is
     * never touched.
     */
    static final int[] OPTIONS = {R.id.checkScreenOn, R.id.checkBrightness, R.id.checkVibration,
            R.id.checkGPS, R.id.checkWifi, R.id.checkBluetooth, R.id.checkFlash, R.id.checkSound,
            R.id.checkCPU, R.id.check3D};

    ActivityController<MainActivity> controller;
    MainActivity activity;

    MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** The sticky battery broadcast, charging, at 31.2 °C. */
    static void battery(int level, int scale) {
        // Sticky, so a dashboard launched later still receives the last value when it registers.
        // Temperature is in tenths of a degree, so 312 means 31.2.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
        idle();
    }

    /** Clicks the checkboxes so that only the given options are checked. */
    void only(int... ids) {
        for (int option : OPTIONS) {
            boolean wanted = false;
            // Membership is a linear scan. With no ids given, every option ends up unchecked.
            for (int id : ids) wanted |= id == option;
            // Clicks toggle the box through its click handler, as a user tap would. An option
            // already in the wanted state is left alone.
            if (((CheckBox) activity.findViewById(option)).isChecked() != wanted) click(option);
        }
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void resetTarget() {
        // DRAIN_TARGET is static and outlives the activity. Some tests change it, so it is set
        // back to 1 after each test.
        MainActivity.DRAIN_TARGET = 1;
    }
}
