package com.pelmetor.android.batterydrainer.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelmetor.android.batterydrainer.receivers.BluetoothReceiver;

/**
 * Scans for Bluetooth devices, sending what it finds to the given receiver.
 */
public class BluetoothDiscovery {

    /**
     * The receiver is registered whichever way this goes, so the caller can always unregister it.
     * With the adapter off, the user is asked to turn it on, and the result comes back to the
     * activity with REQUEST_BLUETOOTH.
     */
    public void discover(Activity activity, BluetoothReceiver receiver) {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        activity.registerReceiver(receiver, filter);

        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        if (bluetooth.isEnabled()) {
            bluetooth.startDiscovery();
        } else {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                    AppState.REQUEST_BLUETOOTH);
        }
    }
}
