/*
 * Wraps the device's default Bluetooth adapter. It reports whether the adapter exists and is on,
 * lists bonded devices, asks the user to switch Bluetooth on, and builds a BluetoothSession for a
 * device address. The hosting activity must call onCreateActivity to register a receiver for
 * discovery and adapter-state broadcasts, and onDestroyActivity to unregister it. It must also
 * pass its results to onActivityResult. Each adapter state change is passed to an optional
 * listener as the adapter's integer state constant.
 */
package com.sellevo.giaterm.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sellevo.giaterm.G;

import java.util.Set;

public class BluetoothManager {
    Context context;
    /**
     * Request code that turnOnBt sends with the enable request; onActivityResult ignores results
     * carrying any other code.
     */
    int REQUEST_ENABLEBT = 8787;

    public interface OnBtStateChangeListener {
        public void OnBtStateChange(int newstate);
    }

    private OnBtStateChangeListener onBtStateChangeListener;

    public void setOnBtStateChangeListener(OnBtStateChangeListener onBtStateChangeListener) {
        this.onBtStateChangeListener = onBtStateChangeListener;
    }

    /**
     * Built once per manager, so the object registered in onCreateActivity is the same one
     * onDestroyActivity unregisters.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String name = device.getName();
                String address = device.getAddress();
            }
            // State broadcasts are forwarded only when a listener is set; without one, the
            // broadcast has no effect.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                if (onBtStateChangeListener != null) {
                    // The adapter is fetched again here in case the constructor found none.
                    if (btAdapter == null) {
                        btAdapter = BluetoothAdapter.getDefaultAdapter();
                    }
                    onBtStateChangeListener.OnBtStateChange(btAdapter.getState());
                }
            }
        }
    };
    Set<BluetoothDevice> pairedDevices;
    BluetoothAdapter btAdapter;

    public BluetoothManager() {
        // getDefaultAdapter returns null on a device without Bluetooth, which is why every public
        // method checks btAdapter first.
        btAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBtAvailable() {
        return btAdapter != null;
    }

    /**
     * Returns null rather than an empty set when there is no adapter or it is switched off, so
     * callers must test for null.
     */
    public Set<BluetoothDevice> getPairedDevices() {
        if (btAdapter != null && btAdapter.isEnabled()) {
            return btAdapter.getBondedDevices();
        } else {
            return null;
        }

    }

    public boolean isBtEnabled() {
        if (btAdapter != null) {
            return btAdapter.isEnabled();
        } else {
            return false;
        }
    }

    /**
     * Does nothing when there is no adapter or it is already on. Otherwise it opens the system
     * enable dialog from G.activity, and the answer comes back through onActivityResult with
     * REQUEST_ENABLEBT.
     */
    public void turnOnBt() {
        if (btAdapter == null) {
            // Device does not support Bluetooth
            return;
        }
        if (!btAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            G.activity.startActivityForResult(enableBtIntent, REQUEST_ENABLEBT);
        }
    }

    /**
     * Requires an adapter, so call this only when isBtAvailable is true. The address must be in
     * the adapter's expected format.
     */
    public BluetoothSession createSession(String btDeviceAddress, boolean secure) {
        BluetoothDevice device = btAdapter.getRemoteDevice(btDeviceAddress);
        return new BluetoothSession(device, secure);
    }

    /**
     * Keeps the context so that onDestroyActivity unregisters from the same one. Each call must be
     * matched by one onDestroyActivity.
     */
    public void onCreateActivity(Context activity) {
        this.context = activity;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Register the BroadcastReceiver
        activity.registerReceiver(receiver, filter);
    }

    /**
     * Must follow onCreateActivity, because it uses and then clears the stored context.
     */
    public void onDestroyActivity() {
        context.unregisterReceiver(receiver);
        context = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_ENABLEBT) {
            return;
        }
        // Only an accepted enable request goes on to read the bonded devices; a refusal leaves
        // everything as it was.
        if (resultCode == Activity.RESULT_OK) {
            Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    String deviceBTName = device.getName();
                    String deviceBTMajor = device.getAddress();
                }
            }
        }
    }
}
