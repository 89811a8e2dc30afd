package com.pelmetor.android.batterydrainer.receivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelmetor.android.batterydrainer.MainActivity;

/**
 * Logs each device that discovery finds, and starts discovery again each time it finishes, so the
 * radio keeps scanning until this receiver is unregistered.
 */
public class BluetoothReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            Log.d(MainActivity.TAG, "Bluetooth device found: " + device.getAddress());
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
            BluetoothAdapter.getDefaultAdapter().startDiscovery();
        }
    }
}
