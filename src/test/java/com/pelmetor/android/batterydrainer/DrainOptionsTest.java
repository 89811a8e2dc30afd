/*
 * Checks each drain option end to end against Android's shadowed services. Each test checks only
 * one option (or one group), starts the drain, asserts on the service, stops the drain and asserts
 * the change was undone. Worker threads are found by comparing the JVM's threads before and after
 * the start click and keeping the new ones whose stacks show MainActivity. Wi-Fi traffic goes to a
 * local HTTP server set as the proxy. Sound is watched through an audio listener, which must be
 * removed in finally because it is static.
 */
package com.pelmetor.android.batterydrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.media.AudioTrack;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.pelmetor.android.batterydrainer.receivers.BluetoothReceiver;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** Each checked option starts with the drain and stops with it, seen on Android's side. */
public class DrainOptionsTest extends DashboardTestBase {

    @Test
    public void screenBrightnessVibrationAndFlash() throws Exception {
        launch();
        // Gives the device a flash and a camera with id "0", whose torch the later asserts read.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cameras = activity.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        // Must follow launch, because only reads the activity's checkboxes.
        only(R.id.checkScreenOn, R.id.checkBrightness, R.id.checkVibration, R.id.checkFlash);

        click(R.id.iStartStop);
        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Keeping the screen on shows up twice: as the window flag and as a held wake lock.
        PowerManager.WakeLock wakeLock = shadowOf(activity.getSystemService(PowerManager.class)).getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // 1 is full brightness on the window's override scale.
        assertEquals(1f, window.screenBrightness, 0f);
        assertTrue(shadowOf(vibrator).isVibrating());
        // Repeat index 0 loops the whole pattern. The pattern is a 0 ms wait, then alternating on
        // and off durations in milliseconds.
        assertEquals(0, shadowOf(vibrator).getRepeat());
        assertTrue(Arrays.equals(new long[]{0, 800, 200, 1200, 300, 2000, 400, 4000}, shadowOf(vibrator).getPattern()));
        assertTrue(shadowOf(cameras).getTorchMode("0"));

        click(R.id.iStartStop);
        window = activity.getWindow().getAttributes();
        assertEquals(0, window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The same wake lock object, now released.
        assertFalse(wakeLock.isHeld());
        // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, window.screenBrightness, 0f);
        assertTrue(shadowOf(vibrator).isCancelled());
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void gpsAsksToBeTurnedOnAndListens() {
        launch();
        LocationManager location = activity.getSystemService(LocationManager.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        only(R.id.checkGPS);
        // The permission dialog from the first launch. The GPS-on run must show nothing newer than
        // it.
        AlertDialog permissions = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click(R.id.iStartStop);
        click(R.id.iStartStop);
        assertSame(permissions, ShadowAlertDialog.getLatestAlertDialog());

        // With GPS off, starting brings up the enable prompt. Choosing yes opens location
        // settings, while the drain keeps its location listener registered.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        click(R.id.iStartStop);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your GPS seems to be disabled, do you want to enable it?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the button click posted before the started activity is read.
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(1, shadowOf(location).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        click(R.id.iStartStop);
        // Stopping removes the listener.
        assertTrue(shadowOf(location).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void wifiReadsThePageUntilStopped() throws Exception {
        // The page's host is reached through a proxy on this machine, so nothing leaves it.
        AtomicInteger reads = new AtomicInteger();
        // Port 0 lets the OS pick a free port, which is then read back for the proxy property.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request, whatever its path, counts as one read and gets the same small page.
        proxy.createContext("/", exchange -> {
            reads.incrementAndGet();
            byte[] page = "<html>page</html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        proxy.start();
        // These properties are global to the JVM and route plain-HTTP connections that honour
        // them, so finally clears them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
        try {
            launch();
            WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Starting with Wi-Fi off lets the asserts show that the drain turned it on and that
            // stopping turned it off again.
            wifi.setWifiEnabled(false);
            only(R.id.checkWifi);

            List<Thread> workers = startDrain();
            assertTrue(wifi.isWifiEnabled());
            assertEquals(1, workers.size());
            // Polls for up to 10 s until three reads arrive, which shows the page is fetched over
            // and over, not once.
            long deadline = System.currentTimeMillis() + 10000;
            while (reads.get() < 3 && System.currentTimeMillis() < deadline) Thread.sleep(10);
            assertTrue(reads.get() >= 3);

            click(R.id.iStartStop);
            // Stopping must end the Wi-Fi thread within the join timeout.
            assertEnded(workers);
            assertFalse(wifi.isWifiEnabled());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            proxy.stop(0);
        }
    }

    @Test
    public void bluetoothScansUntilStopped() {
        launch();
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Starting with the adapter off lets the asserts show that the drain enabled it and that
        // stopping disabled it.
        shadowOf(bluetooth).setEnabled(false);
        only(R.id.checkBluetooth);

        click(R.id.iStartStop);
        assertTrue(bluetooth.isEnabled());
        assertTrue(bluetooth.isDiscovering());
        assertTrue(hasBluetoothReceiver());
        // Discovery that finishes starts again.
        bluetooth.cancelDiscovery();
        // The finished broadcast is sent by hand after cancelling. BluetoothReceiver's restart is
        // what sets isDiscovering again.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
        assertTrue(bluetooth.isDiscovering());

        click(R.id.iStartStop);
        // Stopping unregisters the receiver, so later broadcasts reach nothing.
        assertFalse(hasBluetoothReceiver());
        assertFalse(bluetooth.isEnabled());
    }

    @Test
    public void soundRepeatsUntilStopped() throws Exception {
        // A thread-safe list, because tracks are written from a playing thread while the test
        // thread reads the list.
        List<AudioTrack> tones = new CopyOnWriteArrayList<>();
        AtomicInteger written = new AtomicInteger();
        // Each write records its track and the byte length of the data written.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            tones.add(track);
            written.set(data.length);
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            launch();
            only(R.id.checkSound);
            click(R.id.iStartStop);
            // The first tone plays on its own thread, then each repeat is posted 5 s later. Steps
            // shorter than that let no step play two repeats, however late the first one is posted.
            long deadline = System.currentTimeMillis() + 10000;
            while (tones.size() < 2 && System.currentTimeMillis() < deadline) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            // Exactly two tracks: the first tone and one repeat.
            assertEquals(2, tones.size());
            assertEquals(AudioTrack.PLAYSTATE_PLAYING, tones.get(1).getPlayState());
            // The whole 5 s tone fits the track's buffer, and each repeat releases the tone before.
            assertEquals(written.get(), tones.get(1).getBufferSizeInFrames() * 2);
            assertEquals(AudioTrack.STATE_UNINITIALIZED, tones.get(0).getState());

            click(R.id.iStartStop);
            // Twenty seconds of looper time covers four repeat intervals. No new track appears and
            // the last one is released.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            assertEquals(2, tones.size());
            assertEquals(AudioTrack.STATE_UNINITIALIZED, tones.get(1).getState());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    @Test
    public void cpuHashesOnHalfTheCoresUntilStopped() throws Exception {
        launch();
        only(R.id.checkCPU);
        List<Thread> workers = startDrain();
        // Integer division: 8 cores give 4 workers. 1 core gives 0, and the alive loop then checks
        // nothing.
        assertEquals(Runtime.getRuntime().availableProcessors() / 2, workers.size());
        for (Thread worker : workers) assertTrue(worker.isAlive());

        click(R.id.iStartStop);
        assertEnded(workers);
    }

    @Test
    public void graphics3DShowsTheSurfaceAndTheElapsedTime() {
        launch();
        only(R.id.check3D);
        click(R.id.iStartStop);
        // While the 3D surface is shown, the scroll view is removed from the layout.
        assertEquals(View.GONE, activity.findViewById(R.id.scrollView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.surfaceView).getVisibility());
        // 65.5 s of posted ticks shows as 00:01:05, since only whole seconds are displayed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(65500));
        assertEquals("00:01:05", text(R.id.tTimer));

        click(R.id.iStartStop);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.surfaceView).getVisibility());
        // INVISIBLE rather than GONE, so the timer keeps its space in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tTimer).getVisibility());
    }

    /** Starts the drain and returns the threads it started that run the dashboard's code. */
    private List<Thread> startDrain() {
        // A snapshot of every live JVM thread taken before the click.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        click(R.id.iStartStop);
        List<Thread> started = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Keeps only new threads with a MainActivity frame at this moment, including its inner
            // classes. This leaves out threads started by the framework or the local server.
            if (!before.contains(thread) && Arrays.toString(thread.getStackTrace()).contains("MainActivity")) {
                started.add(thread);
            }
        }
        return started;
    }

    private static void assertEnded(List<Thread> workers) throws InterruptedException {
        for (Thread worker : workers) {
            // Waits up to 10 s for each thread before asserting it has ended.
            worker.join(10000);
            assertFalse(worker.isAlive());
        }
    }

    private boolean hasBluetoothReceiver() {
        // Receivers registered on the application. instanceof also matches subclasses.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof BluetoothReceiver) return true;
        }
        return false;
    }
}
