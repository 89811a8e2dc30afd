/*
 * Tests the dashboard itself rather than any one option. It covers battery readings, the
 * first-launch permission dialog, remembered options, the drain-target seek bar, the report saved
 * when a drain ends by hand or at the target, the drawer and its lock, and logging of a failing
 * option. Battery levels change by posting a new sticky broadcast between clicks. Time moves with
 * the main looper's clock, so report durations follow the idled time.
 */
package com.pelmetor.android.batterydrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.pelmetor.android.batterydrainer.ui.DrainReport;
import com.pelmetor.android.batterydrainer.utils.AppState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends DashboardTestBase {

    @Test
    public void dashboardShowsTheBatteryReadings() {
        // Posted before launch so the sticky value is already there when the dashboard first reads
        // it.
        battery(57, 100);
        launch();
        assertEquals("Current battery level: 57.0%", text(R.id.tBatteryLevel));
        assertEquals("Battery capacity: 57 / 100", text(R.id.tBatteryCapacity));
        assertEquals("Charging", text(R.id.tCharging));
        assertEquals(R.drawable.ic_dot_green, shadowOf(((ImageView) activity.findViewById(R.id.iCharging)).getDrawable()).getCreatedFromResId());
        // 312 tenths of a degree show as whole degrees: 31.
        assertEquals("Temperature: 31 \u00B0C", text(R.id.tTemperature));
        // The bar's maximum is the current level, so the target cannot be set above it.
        assertEquals(57, ((SeekBar) activity.findViewById(R.id.sDrainTarget)).getMax());
    }

    @Test
    public void firstLaunchAsksForPermissionsOnce() {
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Requested permissions", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 3001 is the request code the dashboard uses for its permission request.
        assertEquals(3001, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        launch();
        // The second launch shows no new dialog, so the fact that it has already asked lasts
        // beyond one activity.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void optionsAreRememberedAcrossLaunches() {
        launch();
        for (int id : OPTIONS) {
            // By default only screen-on and CPU are checked.
            boolean byDefault = id == R.id.checkScreenOn || id == R.id.checkCPU;
            assertEquals(byDefault, ((CheckBox) activity.findViewById(id)).isChecked());
        }
        // Unchecks CPU and checks GPS, sound and 3D.
        only(R.id.checkScreenOn, R.id.checkGPS, R.id.checkSound, R.id.check3D);

        launch();
        assertTrue(((CheckBox) activity.findViewById(R.id.checkGPS)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.checkSound)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.checkCPU)).isChecked());
        // 3D comes back unchecked even though it was checked, while GPS and sound come back
        // checked.
        assertFalse(((CheckBox) activity.findViewById(R.id.check3D)).isChecked());
        // Read with true as the fallback, so false proves the unchecked state was actually
        // written.
        assertFalse(RuntimeEnvironment.getApplication()
                .getSharedPreferences("prefs_options", Context.MODE_PRIVATE).getBoolean("cpu", true));
    }

    @Test
    public void seekBarSetsTheDrainTarget() {
        battery(57, 100);
        launch();
        SeekBar seekBar = activity.findViewById(R.id.sDrainTarget);
        seekBar.setProgress(30);
        assertEquals("Drain battery down to specifed level: 30%", text(R.id.tDrainTarget));
        assertEquals(30, MainActivity.DRAIN_TARGET);
        // SeekBar clamps 90 to its maximum of 57, and the target follows the clamped value.
        seekBar.setProgress(90);
        assertEquals(57, MainActivity.DRAIN_TARGET);
    }

    @Test
    public void stoppingAfterADropSavesAReport() {
        battery(57, 100);
        launch();
        // With no arguments, every option is unchecked, so the drain runs with nothing switched
        // on.
        only();
        click(R.id.iStartStop);
        ImageView startStop = activity.findViewById(R.id.iStartStop);
        assertEquals(R.drawable.ic_stop, shadowOf(startStop.getDrawable()).getCreatedFromResId());
        battery(50, 100);
        // 70 s of looper time becomes the report's duration. Over a 57 to 50 drop that is 70 s /
        // 7% = 10 s per percent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        click(R.id.iStartStop);

        assertEquals(R.drawable.ic_start, shadowOf(startStop.getDrawable()).getCreatedFromResId());
        List<DrainReport> reports = app().loadAllReports(activity);
        assertEquals(1, reports.size());
        assertEquals(7f, reports.get(0).getDrainedPercentage(), 0f);
        assertEquals(70000, reports.get(0).getDurationMS(), 100);
        assertEquals(10f, reports.get(0).getDrainRate(), 0.01f);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Battery drain complete", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("Average drain speed: 10.00 sec/%"));

        // Half a point is not a drain.
        battery(500, 1000);
        click(R.id.iStartStop);
        // Scale 1000 allows a drop of 0.5 points: 50.0% to 49.5%.
        battery(495, 1000);
        click(R.id.iStartStop);
        assertEquals(1, app().loadAllReports(activity).size());
    }

    @Test
    public void reachingTheTargetStopsTheDrain() {
        battery(57, 100);
        launch();
        only(R.id.checkScreenOn);
        ((SeekBar) activity.findViewById(R.id.sDrainTarget)).setProgress(40);
        // The target is 40%, below the 57% level set above.
        click(R.id.iStartStop);
        PowerManager.WakeLock wakeLock = shadowOf(activity.getSystemService(PowerManager.class)).getLatestWakeLock();
        // 41% is still above the target, so the drain keeps running.
        battery(41, 100);
        assertTrue(wakeLock.isHeld());

        // Reaching 40% stops the drain from the broadcast alone, with no click, and saves a report
        // of 57 - 40 = 17 points.
        battery(40, 100);
        ImageView startStop = activity.findViewById(R.id.iStartStop);
        assertEquals(R.drawable.ic_start, shadowOf(startStop.getDrawable()).getCreatedFromResId());
        assertFalse(wakeLock.isHeld());
        assertEquals(17f, app().loadAllReports(activity).get(0).getDrainedPercentage(), 0f);
    }

    @Test
    public void drawerLeadsToEachDestination() {
        launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        ListView items = activity.findViewById(R.id.drawerList);
        click(R.id.iDrawer);
        // The slide is animated, so the clock must advance before the drawer counts as open.
        frames();
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // A null view still reaches the listener. Positions follow the drawer's item order.
        items.performItemClick(null, 0, 0);
        assertEquals(HistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        items.performItemClick(null, 1, 1);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        items.performItemClick(null, 2, 2);
        ShadowActivity.IntentForResult rate = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("market://details?id=com.pelmetor.android.batterydrainer", rate.intent.getDataString());
        shadowOf(activity).receiveResult(rate.intent, Activity.RESULT_OK, null);
        assertEquals("Thank you for rating this app!", ShadowToast.getTextOfLatestToast());
        items.performItemClick(null, 3, 3);
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, share.intent.getAction());
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Thank you for sharing this app with your friends!", ShadowToast.getTextOfLatestToast());
        // Every item click closed the drawer, and the animation has to run before it reads as
        // shut.
        frames();
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        only();
        click(R.id.iStartStop);
        // Locked closed while a drain runs, unlocked again once it stops.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        click(R.id.iStartStop);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));

        click(R.id.iDrawer);
        frames();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Going through pause, stop and restart leaves an open drawer closed on return.
        controller.pause().stop().restart().start().resume();
        frames();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void failingOptionIsLoggedToTheCrashLog() {
        launch();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        only(R.id.checkFlash);
        click(R.id.iStartStop);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("flash");
        assertEquals(Log.ERROR, logs.get(0).type);
        // With the flash feature reported but no camera added, the exception is logged at ERROR
        // under the tag "flash" and the start click still returns.
        assertTrue(logs.get(0).msg.contains("ArrayIndexOutOfBoundsException"));
    }

    /** Lets the drawer slide: advances the clock and draws the window, frame by frame. */
    private void frames() {
        View window = activity.getWindow().getDecorView();
        // Drawing needs a canvas the size of the decor view. The bitmap only serves as its target.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            // Ten steps of 100 ms make 1 s of clock, with a draw after each step so the animation
            // advances.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            window.draw(canvas);
        }
    }

    private static AppState app() {
        return (AppState) RuntimeEnvironment.getApplication();
    }
}
