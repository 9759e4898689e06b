package com.sellevo.giaterm.start;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.SystemClock;

import com.sellevo.giaterm.G;
import com.sellevo.giaterm.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host part of the start (not app code): what Android and the device give GiaTerm. It grants the
 * location permissions, gives an enabled Bluetooth adapter whose one paired device is the ELM327
 * stand-in, enables the GPS provider and feeds it the GPS stand-in's fixes, answers MainActivity's
 * permission request with the granted state, and runs the main looper as Android's main thread
 * would, its clock following the real time.
 */
public class Host {
    public static final String ELM327_ADDRESS = "00:1D:A5:68:98:8B";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public final Elm327 elm327;
    private GpsReceiver gps;
    private final LocationManager locationManager;
    private ActivityController<MainActivity> controller;
    private long lastIdle = System.currentTimeMillis();
    private final Bitmap frame = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    public Host() throws IOException {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        HostTextToSpeech.spoken.clear();

        BluetoothDevice device = ShadowBluetoothDevice.newInstance(ELM327_ADDRESS);
        shadowOf(device).setName("OBDII");
        shadowOf(device).setUuids(new ParcelUuid[] {new ParcelUuid(SPP_UUID)});
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // The adapter's RFCOMM socket, with the remote device that the shadow leaves unset: the
        // ELM327 stand-in sits at its other end.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        ReflectionHelpers.setField(socket, "mDevice", device);
        elm327 = new Elm327(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder(), 48, 1800);
        elm327.start();

        locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Starts MainActivity as the launcher does and answers its permission request. */
    public MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            // The permission controller's screen that the request opened is answered here.
            shadowOf(activity).getNextStartedActivity();
            int[] grants = new int[request.requestedPermissions.length];
            for (int i = 0; i < grants.length; i++) {
                grants[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
        }
        idle();
        return activity;
    }

    /** Feeds the fixes of gps from now on. */
    public void feed(GpsReceiver gps) {
        this.gps = gps;
    }

    /** Runs the main thread for millis of real time. */
    public void run(long millis) {
        runUntil(() -> false, millis);
    }

    /** Runs the main thread until condition holds or timeoutMillis pass; returns the condition. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
        return true;
    }

    private void idle() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - lastIdle));
        lastIdle = now;
        // Robolectric draws nothing; a frame drawn runs the views' animations, the drawer's too.
        controller.get().getWindow().getDecorView().draw(new Canvas(frame));
        if (gps != null) {
            gps.feed(locationManager, SystemClock.elapsedRealtime());
        }
    }

    /**
     * Closes MainActivity, which unbinds and so stops GiaService, then ends what would die with the
     * app's process: the GPS listener's thread and the adapter.
     */
    public void close() throws InterruptedException {
        controller.pause().stop().destroy();
        if (G.gpsListener != null) {
            G.gpsListener.interrupt();
            G.gpsListener.join(5000);
        }
        elm327.interrupt();
    }
}
