/*
 * Runs a battery drain: one start/stop button switches on each checked drain option (screen kept
 * on, full brightness, vibration, GPS updates, Wi-Fi downloads, Bluetooth discovery, torch, tone,
 * CPU hashing threads, 3D view), later switches them off, and saves a report of the percentage
 * drained and the time taken. The shared running flag drives it all: the button flips it before
 * options are toggled, so background loops and the timer runnable already see the new value.
 * Battery level arrives through a receiver registered in onCreate, and the update callback ends
 * the drain once the level reaches DRAIN_TARGET. Checkbox states are kept in the application's
 * option store.
 */
package com.pelmetor.android.batterydrainer;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.pelmetor.android.batterydrainer.drawer.DrawerManager;
import com.pelmetor.android.batterydrainer.graphics.MyGLSurfaceView;
import com.pelmetor.android.batterydrainer.receivers.BatteryLevelReceiver;
import com.pelmetor.android.batterydrainer.receivers.BluetoothReceiver;
import com.pelmetor.android.batterydrainer.sound.SoundGenerator;
import com.pelmetor.android.batterydrainer.stresstest.SHAEncrypter;
import com.pelmetor.android.batterydrainer.ui.DrainReport;
import com.pelmetor.android.batterydrainer.utils.AppState;
import com.pelmetor.android.batterydrainer.utils.BluetoothDiscovery;
import com.pelmetor.android.batterydrainer.utils.GPSLocationEnabler;
import com.pelmetor.android.batterydrainer.utils.IUpdateable;
import com.pelmetor.android.batterydrainer.utils.Stopwatch;
import com.pelmetor.android.batterydrainer.utils.TimeUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends AppCompatActivity implements IUpdateable {
    public static final String TAG = "intensor.tag";
    private BatteryLevelReceiver batteryLevelReceiver;
    /**
     * Created when the activity is constructed, so its posts run on the UI thread; the 3D timer
     * runnable is rescheduled through it.
     */
    private Handler handler = new Handler();
    /**
     * Replaced with a new instance at each start, so elapsed time in the report and timer counts
     * from the latest start only.
     */
    private Stopwatch stopwatch;
    private TextView tTimer;

    private MyGLSurfaceView surfaceView;
    private Runnable timeRunnable;

    /**
     * Flipped by onClickDrainBattery and read by the Wi-Fi and CPU loop threads and by updateTime
     * to decide whether to go on.
     */
    private boolean running = false;
    /**
     * Both percentages are overwritten at start and stop before saveReport reads them, so these
     * initial values are not used by a normal start/stop pair.
     */
    private float startBatteryPercentage = 21f;
    private float stopBatteryPercentage = 1f;

    private Camera camera;
    /**
     * Set only when the screen-on option starts; released on stop only if it was created.
     */
    private PowerManager.WakeLock wakeLock;
    private ContentResolver cResolver;
    private Window window;
    /**
     * Holds the window's brightness override from before the drain so stop can put it back.
     */
    private float _storedBrightness;
    private SoundGenerator soundGenerator;
    private Thread wifiThread;
    private LocationListener locationListener;
    /**
     * Wi-Fi and Bluetooth on/off state captured at start and restored at stop.
     */
    private boolean _storedWifiState;
    /**
     * One entry per hashing thread; its length is fixed when the CPU option starts.
     */
    private Thread cpuStressThread[];
    private BluetoothReceiver bluetoothReceiver;
    private boolean _storedBluetoothState;
    /**
     * Static and shared: the seek bar writes it and update compares the battery level against it.
     * Example: slider at 20 stops the drain at the first reading of 20% or lower.
     */
    public static int DRAIN_TARGET = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_flat);

        ((AppState) getApplication()).checkFirstTimePermissionAlert(this);

        // Battery level changes come in through this receiver, which is handed this activity. It
        // stays registered for the activity's lifetime and is unregistered in onDestroy.
        batteryLevelReceiver = new BatteryLevelReceiver(this);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level as
        // soon as it is registered, before any drain starts.
        registerReceiver(batteryLevelReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        SeekBar sDrainTarget = (SeekBar) findViewById(R.id.sDrainTarget);
        sDrainTarget.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                TextView tDrainTarget = (TextView) findViewById(R.id.tDrainTarget);
                tDrainTarget.setText("Drain battery down to specifed level: " + progress + "%");
                // Progress goes straight into the static target, so a change during a drain takes
                // effect at the next battery reading.
                DRAIN_TARGET = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.mipmap.ic_flame2);

        this.setTitle("Intensor Battery Drainer PRO");

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progStart);
        Drawable drawable = progressBar.getIndeterminateDrawable();
        // Idle tint; onClickDrainBattery switches between this same filter and the running one, so
        // the value must stay in step with the one used on stop.
        drawable.setColorFilter(0x55777777, PorterDuff.Mode.MULTIPLY);

        DrawerManager.get().addDashboardDrawerItems(this);

        // stopwatch
        tTimer = (TextView) findViewById(R.id.tTimer);

        // options checkboxes
        CheckBox check;
        // Each box is restored from the saved option with the same key that onCheck writes; the
        // keys must match in both places or the state will not persist. The 3D box has no saved
        // option here or in onCheck.
        check = (CheckBox) findViewById(R.id.checkScreenOn);
        check.setChecked(((AppState) getApplication()).readOption("screenOn"));
        check = (CheckBox) findViewById(R.id.checkBrightness);
        check.setChecked(((AppState) getApplication()).readOption("brightness"));
        check = (CheckBox) findViewById(R.id.checkVibration);
        check.setChecked(((AppState) getApplication()).readOption("vibration"));
        check = (CheckBox) findViewById(R.id.checkGPS);
        check.setChecked(((AppState) getApplication()).readOption("gps"));
        check = (CheckBox) findViewById(R.id.checkWifi);
        check.setChecked(((AppState) getApplication()).readOption("wifi"));
        check = (CheckBox) findViewById(R.id.checkBluetooth);
        check.setChecked(((AppState) getApplication()).readOption("bluetooth"));
        check = (CheckBox) findViewById(R.id.checkFlash);
        check.setChecked(((AppState) getApplication()).readOption("flash"));
        check = (CheckBox) findViewById(R.id.checkSound);
        check.setChecked(((AppState) getApplication()).readOption("sound"));
        check = (CheckBox) findViewById(R.id.checkCPU);
        check.setChecked(((AppState) getApplication()).readOption("cpu"));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(batteryLevelReceiver);
        super.onDestroy();
    }

    // GUI

    public void onClickDrainBattery(View v) {
        // The view argument is not used, which lets update call this method with null to stop a
        // drain.
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progStart);
        ImageView iStartStop = (ImageView) findViewById(R.id.iStartStop);
        ImageView iDrawer = (ImageView) findViewById(R.id.iDrawer);

        // The flag flips before the options are toggled; on stop the loop threads therefore see
        // false and end after their current pass.
        running = !running;
        if (running) {
            progressBar.getIndeterminateDrawable().setColorFilter(0x77FF0000, PorterDuff.Mode.MULTIPLY);
            iStartStop.setImageResource(R.drawable.ic_stop);
            // Every drain times itself from here: saveReport and the 3D label read this stopwatch.
            stopwatch = new Stopwatch();
            toggleDrainOptions(running);
            // Start level is read after the options are switched on, stop level after they are
            // switched off; their difference feeds saveReport.
            startBatteryPercentage = batteryLevelReceiver.getBatteryPct();
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(0x55777777, PorterDuff.Mode.MULTIPLY);
            iStartStop.setImageResource(R.drawable.ic_start);
            toggleDrainOptions(running);
            stopBatteryPercentage = batteryLevelReceiver.getBatteryPct();
            saveReport(startBatteryPercentage, stopBatteryPercentage);
        }

        // The drawer is locked and its icon hidden while a drain runs, and both are restored when
        // it stops.
        DrawerManager.get().setLocked(this, running);
        iDrawer.setVisibility(running ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Saves only the preference; the option itself is started or stopped only by
     * toggleDrainOptions at the next start or stop.
     */
    public void onCheck(View v) {
        AppState app = ((AppState) getApplication());
        switch (v.getId()) {
            case R.id.checkScreenOn:
                app.saveOption("screenOn", ((CheckBox) v).isChecked());
                break;
            case R.id.checkBrightness:
                app.saveOption("brightness", ((CheckBox) v).isChecked());
                break;
            case R.id.checkVibration:
                app.saveOption("vibration", ((CheckBox) v).isChecked());
                break;
            case R.id.checkGPS:
                app.saveOption("gps", ((CheckBox) v).isChecked());
                break;
            case R.id.checkWifi:
                app.saveOption("wifi", ((CheckBox) v).isChecked());
                break;
            case R.id.checkBluetooth:
                app.saveOption("bluetooth", ((CheckBox) v).isChecked());
                break;
            case R.id.checkFlash:
                app.saveOption("flash", ((CheckBox) v).isChecked());
                break;
            case R.id.checkSound:
                app.saveOption("sound", ((CheckBox) v).isChecked());
                break;
            case R.id.checkCPU:
                app.saveOption("cpu", ((CheckBox) v).isChecked());
                break;
        }
    }

    /**
     * After button click
     *
     * @param state true to start the checked drain options, false to stop them
     */
    private void toggleDrainOptions(boolean state) {
        CheckBox checkScreenOn = (CheckBox) findViewById(R.id.checkScreenOn);
        CheckBox checkBrightness = (CheckBox) findViewById(R.id.checkBrightness);
        CheckBox checkVibration = (CheckBox) findViewById(R.id.checkVibration);
        CheckBox checkGPS = (CheckBox) findViewById(R.id.checkGPS);
        CheckBox checkWifi = (CheckBox) findViewById(R.id.checkWifi);
        CheckBox checkBluetooth = (CheckBox) findViewById(R.id.checkBluetooth);
        CheckBox checkFlash = (CheckBox) findViewById(R.id.checkFlash);
        CheckBox checkSound = (CheckBox) findViewById(R.id.checkSound);
        CheckBox checkCPU = (CheckBox) findViewById(R.id.checkCPU);
        CheckBox check3D = (CheckBox) findViewById(R.id.check3D);

        // Each option is guarded by its own try so one failure (missing hardware, denied
        // permission) is logged under its tag and the remaining options still toggle. Start and
        // stop each read the boxes anew, so the set switched off is the set checked at the moment
        // of stopping.
        if (checkScreenOn.isChecked()) {
            try {
                toggleScreenOn(state);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.log(Log.ERROR, "screenOn", e.toString());
            }
        }

        if (checkBrightness.isChecked()) {
            try {
                toggleBrightness(state);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.log(Log.ERROR, "brightness", e.toString());
            }
        }

        if (checkVibration.isChecked()) {
            try {
                toggleVibration(state);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.log(Log.ERROR, "vibration", e.toString());
            }
        }

        if (checkGPS.isChecked()) {
            try {
                toggleGPS(state);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.log(Log.ERROR, "gps", e.toString());
            }
        }

        if (checkWifi.isChecked()) {
            try {
                toggleWifi(state);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.log(Log.ERROR, "wifi", e.toString());
            }
        }

        if (checkBluetooth.isChecked()) {
            try {
                toggleBluetooth(state);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.log(Log.ERROR, "bluetooth", e.toString());
            }
        }

        if (checkFlash.isChecked()) {
            try {
                toggleFlash(state);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.log(Log.ERROR, "flash", e.toString());
            }
        }

        if (checkSound.isChecked()) {
            try {
                toggleSound(state);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.log(Log.ERROR, "sound", e.toString());
            }
        }

        if (checkCPU.isChecked()) {
            try {
                toggleCPUStress(state);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.log(Log.ERROR, "cpu", e.toString());
            }
        }

        if (check3D.isChecked()) {
            try {
                toggleGraphics3D(state);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.log(Log.ERROR, "3d", e.toString());
            }
        }
    }

    private void toggleScreenOn(boolean state) throws Exception {
        if (state) {
            // The window flag keeps the display lit while this activity is visible; the partial
            // wake lock keeps the CPU running even if the screen goes off.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::MyWakelockTag");
            wakeLock.acquire();
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (wakeLock != null) wakeLock.release();
        }
    }

    private void toggleBrightness(boolean state) throws Exception {
        if (state) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // The value saved is the window's own override, not the system setting, so restoring
            // it just returns the window to its previous override.
            _storedBrightness = layoutParams.screenBrightness;
            // 1 is the maximum window brightness override.
            layoutParams.screenBrightness = 1;
            getWindow().setAttributes(layoutParams);
        } else {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.screenBrightness = _storedBrightness;
            getWindow().setAttributes(layoutParams);
        }
    }

    private void toggleVibration(boolean state) throws Exception {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Durations in milliseconds, alternating wait and vibrate: wait 0, buzz 800, wait 200,
        // buzz 1200, and so on, for an 8900 ms cycle.
        long[] pattern = {0, 800, 200, 1200, 300, 2000, 400, 4000};
        // Repeat index 0 loops the whole pattern from its start until cancel is called on stop.
        if (state) vibrator.vibrate(pattern, 0);
        else vibrator.cancel();
    }

    private void toggleGPS(boolean state) throws Exception {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (state) {
            // Runs the location-settings check before any updates are requested.
            new GPSLocationEnabler().statusCheck(this);

            // The listener is registered only on API 23 and above with fine or coarse location
            // granted; on older versions or without permission nothing is requested and stop has
            // no listener to remove.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                    && (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

                locationListener = new LocationListener() {

                    @Override
                    public void onLocationChanged(Location location) {
                        double lat = location.getLatitude();
                        double lng = location.getLongitude();
                        double latPlusLng = lat + lng;
                        double sqrt = Math.sqrt(latPlusLng);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                };

                // Minimum time 0 and minimum distance 0 ask for every GPS fix the provider
                // produces, keeping the receiver busy.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            }
        } else {
            if (locationListener != null)
                locationManager.removeUpdates(locationListener);
        }
    }

    private void toggleWifi(boolean state) throws Exception {
        if (state) {
            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                // The current state is saved before forcing Wi-Fi on, so stop can return it to
                // whatever it was.
                _storedWifiState = wifi.isWifiEnabled();
                wifi.setWifiEnabled(true);
            }

            // Runs off the UI thread because the download blocks on the network.
            wifiThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each pass opens a new connection, reads the page to its end, discarding
                    // every byte, and closes it. Any exception is printed and the loop goes on
                    // with the next pass until running turns false.
                    while (running) {
                        try {
                            // Σύνδεση:
                            URL url = new URL("http://www.android.com/");
                            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                            // Άδειασμα της ροής και απόρριψη όλων των bytes:
                            while (true) {
                                int value = in.read();
                                // read returns -1 at end of stream, which ends this pass.
                                if (value == -1) break;
                            }
                            in.close();
                            urlConnection.disconnect();
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            wifiThread.start();
        } else {
            // The loop itself ends on the running flag, which onClickDrainBattery has already set
            // false before this branch runs.
            if (wifiThread != null) try {
                wifiThread.interrupt();
            } catch (Exception e) {
            }

            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Restores the state saved at start; if Wi-Fi was on before the drain it stays on.
            if (wifi != null) wifi.setWifiEnabled(_storedWifiState);
        }
    }

    private void toggleBluetooth(boolean state) throws Exception {
        if (state) {
            BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
            if (bluetooth != null) {
                // Captured before enable so stop can put the adapter back into its earlier state.
                _storedBluetoothState = bluetooth.isEnabled();

                // This receiver is handed to discovery here and is also what stop unregisters and
                // onActivityResult reuses.
                bluetoothReceiver = new BluetoothReceiver();
                if (!bluetooth.isEnabled()) bluetooth.enable();
                // Discovery starts with the receiver; a Bluetooth request answered through
                // onActivityResult starts it again.
                new BluetoothDiscovery().discover(this, bluetoothReceiver);
            }
        } else {
            if (bluetoothReceiver != null)
                unregisterReceiver(bluetoothReceiver);
            BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
            if (bluetooth != null) {
                // Restores the pre-drain state: enabled if it was on before, otherwise disabled.
                if (_storedBluetoothState) bluetooth.enable();
                else bluetooth.disable();
            }
        }
    }

    private void toggleFlash(boolean state) throws Exception {
        if (state) { // ενεργοποίηση

            // βεβαιωθείτε ότι η συσκευή υποστηρίζει τον φακό
            if (getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH)) {
                // Έλεγχος έκδοσης API, για να προσαρμοστεί η μέθοδος ανάλογα
                if (Build.VERSION.SDK_INT
                        >= Build.VERSION_CODES.M) {
                    CameraManager camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                    String cameraId;
                    try {
                        // Uses the first camera id the manager lists; stop turns the torch off on
                        // that same first id.
                        cameraId = camManager.getCameraIdList()[0];
                        camManager.setTorchMode(cameraId, true);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }

                } else { // Older Android versions
                    // Below API 23 the torch is driven through the old Camera API. Torch mode is
                    // set in the parameters and the preview is started; turning it off goes through
                    // the same camera field and then releases the camera.
                    camera = Camera.open();
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                    camera.startPreview();
                }
            }
        } else { // απενεργοποίηση
            // βεβαιωθείτε ότι η συσκευή υποστηρίζει τον φακό
            if (getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        CameraManager camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                        if (camManager != null)
                            camManager.setTorchMode(camManager.getCameraIdList()[0], false);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The null check covers a stop without a matching start on this path; clearing
                    // the field after release keeps a second stop from touching a released camera.
                    if (camera != null) {
                        Camera.Parameters parameters = camera.getParameters();
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(parameters);
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                    }
                }
            }
        }
    }

    private void toggleSound(boolean state) throws Exception {
        if (state) {
            // A fresh generator per start; stop calls stopSound on this same instance.
            soundGenerator = new SoundGenerator();
            // Set-up and playback run on their own thread instead of the UI thread; failures there
            // are only logged.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        soundGenerator.initTone();
                        soundGenerator.playSound();
                    } catch (Exception e) {
                        Crashlytics.log(Log.ERROR, "sound", e.toString());
                    }
                }
            }).start();
        } else {
            if (soundGenerator != null)
                soundGenerator.stopSound();
        }
    }

    private void toggleCPUStress(boolean state) throws Exception {
        if (state) {
            int cores = Runtime.getRuntime().availableProcessors();
            // Half the reported cores get a hashing thread. Example: 8 cores start 4 threads; with
            // 1 core, 1 / 2 is 0 and no thread starts.
            int threads = cores / 2;

            Log.d(TAG + "_CORES", "Available CPU cores: " + cores);

            cpuStressThread = new Thread[threads];
            for (int i = 0; i < cpuStressThread.length; i++) {
                cpuStressThread[i] = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each thread keeps hashing until the running flag turns false, which the
                        // stop click sets before this method is called with false.
                        while (running) {
                            try {
                                new SHAEncrypter().run(1);
                            } catch (Exception e) {
                                Crashlytics.log(Log.ERROR, "cpu", e.toString());
                            }
                        }
                    }
                });
                cpuStressThread[i].start();
            }
        } else {
            // Stop relies mainly on the running flag; the interrupt is sent to each thread in the
            // stored array.
            if (cpuStressThread != null)
                for (int i = 0; i < cpuStressThread.length; i++)
                    cpuStressThread[i].interrupt();
        }
    }

    private void toggleGraphics3D(boolean state) throws Exception {
        ScrollView scroll = (ScrollView) findViewById(R.id.scrollView);
        if (state) {
            // The options list is hidden so the 3D view and the timer text take the screen; stop
            // shows the list again.
            scroll.setVisibility(View.GONE);
            tTimer.setVisibility(View.VISIBLE);
            tTimer.setText("Elapsed time: 00:00:00");

            timeRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        updateTime();
                    } catch (Exception e) {
                        Crashlytics.log(Log.ERROR, "3d", e.toString());
                    }
                }
            };
            // Starts the timer chain; updateTime reposts this runnable every 500 ms while running.
            handler.post(timeRunnable);

            surfaceView = (MyGLSurfaceView) findViewById(R.id.surfaceView);
            surfaceView.setVisibility(View.VISIBLE);
            // Paired with onPause on stop.
            surfaceView.onResume();
        } else {
            scroll.setVisibility(View.VISIBLE);
            tTimer.setVisibility(View.INVISIBLE);

            // Null only if the 3D option was never started in this activity.
            if (surfaceView != null) {
                surfaceView.onPause();
                surfaceView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_BLUETOOTH with RESULT_OK starts discovery again with the receiver created by
        // toggleBluetooth. Other results for it do nothing. A rating or a share only shows a
        // thank-you toast.
        if (requestCode == AppState.REQUEST_BLUETOOTH) {
            if (resultCode == RESULT_OK)
                try {
                    new BluetoothDiscovery().discover(this, bluetoothReceiver);
                } catch (Exception e) {
                    Crashlytics.log(Log.ERROR, "bluetooth", e.toString());
                }
        } else if (requestCode == AppState.REQUEST_STORE_RATE) {
            Toast.makeText(this, "Thank you for rating this app!", Toast.LENGTH_SHORT).show();
        } else if (requestCode == AppState.REQUEST_SHARE_APP) {
            Toast.makeText(this, "Thank you for sharing this app with your friends!", Toast.LENGTH_SHORT).show();
        }
    }

    private void updateTime() {
        // Returning without reposting ends the 500 ms chain once the drain stops.
        if (!running || stopwatch == null) return;
        // Elapsed real time since the current drain's stopwatch was created.
        String text = TimeUtils.getTimeAsHHMMSS(stopwatch.getElapsedTime().getElapsedRealtimeMillis());
        tTimer.setText(text);
        handler.postDelayed(timeRunnable, 500);
    }

    @Override
    public void update(float pct) {
        // Only acts during a drain, and onClickDrainBattery flips running to false, so later
        // readings at or below the target do nothing. Example: target 1, reading 1 stops the
        // drain.
        if (running && pct <= DRAIN_TARGET) {
            // Stops every option and may show the report dialog; this completion dialog is shown
            // after it, so both can be visible.
            onClickDrainBattery(null);

            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
            alertDialog.setTitle("Battery drain complete");
            alertDialog.setMessage("Success! Your battery was viciously drained down to " + DRAIN_TARGET + "%.");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
    }

    private void saveReport(float startBatteryPercentage, float stopBatteryPercentage) {
        final float diffBat = startBatteryPercentage - stopBatteryPercentage;
        // A report is saved and shown only when at least one whole percent drained. Example: start
        // 50.5 and stop 50.0 give 0.5, so nothing is saved or shown.
        if (diffBat >= 1f) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date date = Calendar.getInstance().getTime();
            // Reads the stopwatch created at start; a stop always follows a start, so it is set
            // here.
            long elapsedTime = stopwatch.getElapsedTime().getElapsedRealtimeMillis();
            DrainReport.saveReport((AppState) getApplicationContext(), dateFormat.format(date), elapsedTime, diffBat);

            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
            alertDialog.setTitle("Battery drain complete");
            String msg = "Drained " + diffBat + "% in " + TimeUtils.getTimeAsHHMMSS(elapsedTime);

            float diffSec = elapsedTime / 1000f;
            // Seconds per percent. Example: 600000 ms and 5% drained give 600 / 5 = 120.00 sec/%.
            float drainSpeed = diffSec / diffBat;
            String drainSpeedS = String.format("%.2f", drainSpeed);

            msg += "\nAverage drain speed: " + drainSpeedS + " sec/%";
            alertDialog.setMessage(msg);
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
    }

    public void openDrawer(View v) {
        DrawerManager.get().openDrawer(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The drawer is shut whenever the activity comes back from being stopped.
        DrawerManager.get().closeDrawer(this);
    }
}
