/*
 * Reads GPS fixes, sends them to the server as GpsPacket writes and reports fix quality through
 * G.onGpsStatusChange. run registers this listener so that fixes arrive on a separate "GPS"
 * HandlerThread. It then polls every 3 s to flag a lost signal and to retry registration while the
 * provider is off. onLocationChanged works out a speed in km/h and sends a packet on the first
 * fix, after moving far enough from the last sent fix, or when the vehicle first stops.
 * _lastLocationMillis and _gpsEnabled are written by the callbacks and read by the loop, and
 * shutdown ends that loop.
 */
package com.sellevo.giaterm.gps;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.sellevo.giaterm.G;
import com.sellevo.giaterm.net.packets.GpsPacket;

public class GpsListener extends Thread implements LocationListener {
    /**
     * Off when no fix has arrived for over 12 s; otherwise On3, On2 or On1 for an accuracy under
     * 10 m, under 20 m, or worse.
     */
    public enum Status {
        Off,
        On1,
        On2,
        On3,
    }
    /**
     * Speeds below this, in km/h, are treated as 0.
     */
    private final float MINIMUN_ACCEPTABLE_SPEED = 1.5f;

    private LocationManager             _locationManager;
    /**
     * elapsedRealtime of the last fix received, whether it was sent or not; the loop compares it
     * to detect a lost signal.
     */
    private long                        _lastLocationMillis;
    /**
     * Last fix that was sent, used as the reference for the distance test and the fallback speed.
     */
    private Location                    _lastUpdatedLocation;
    /**
     * Speed of the last sent fix; it starts at -1 so that it is neither 0 nor a real speed.
     */
    private float                       _lastUpdatedSpeed = -1;

    /**
     * Set by shutdown from another thread and read by the loop, hence volatile.
     */
    private volatile boolean            bye;

    private final int                   GPS_UPDATE_MILLIS       = 3000;
    private float                       GPS_UPDATE_DISTANCE     = 30;
    private final ToneGenerator         _toneGen1               = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);

    public Location getLastLocation() {
        return _lastUpdatedLocation;
    }

    /**
     * The loop exits after its current sleep, up to 3 s later, and then stops the location updates.
     */
    public void shutdown() {
        bye = true;
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        // Without a session the fix is dropped before _lastLocationMillis is stamped, so the loop
        // soon reports Off.
        if(G.netSession == null) {
            return;
        }

        float speed;

        if (location.hasSpeed()) {
            speed = location.getSpeed() * 3.6f; // Km/h
        }else {
            // Fallback speed from the distance and time to the last sent fix: 50 m in 3 s is 16.7
            // m/s, or 60 km/h. A first fix that has no speed counts as 0.
            if(_lastUpdatedLocation != null) {
                final float dist = _lastUpdatedLocation.distanceTo(location);
                final float time = (location.getTime() - _lastUpdatedLocation.getTime()) / 1000.0f;
                speed = (dist / time) * 3.6f; // Km/h
            }else {
                speed = 0;
            }
        }

        if(speed < MINIMUN_ACCEPTABLE_SPEED) {
            speed = 0;
        }

        // The first fix is always sent
        boolean should_update_by_distance = true;
        if(_lastUpdatedLocation != null) {
            // The threshold is the larger of twice the accuracy and a distance scaled by speed: an
            // accuracy of 8 m at 60 km/h gives max(16, 100) = 100 m, and at 0 km/h it is 16 m.
            should_update_by_distance = _lastUpdatedLocation.distanceTo(location) > Math.max(location.getAccuracy() * 2, (speed / 120.0f) * 200);
        }

        boolean should_update_by_stopped = false;
        // Sends one extra packet when the speed drops to 0, so the stop is reported even without
        // moving far; later stopped fixes do not repeat it.
        if(_lastUpdatedSpeed != 0 && speed == 0) {
            should_update_by_stopped = true;
        }

        if (should_update_by_distance || should_update_by_stopped) {
            GpsPacket packet = new GpsPacket();
            packet.Latitude     = (float)location.getLatitude();
            packet.Longitude    = (float)location.getLongitude();
            packet.Altitude     = (float)location.getAltitude();
            packet.Speed        = speed;
            packet.Direction    = location.getBearing();
            packet.Time         = location.getTime();
            G.netSession.writePacket(packet);
            // Stored only when a packet is sent, so the next distance is measured from the last
            // reported point.
            _lastUpdatedLocation = location;
            _lastUpdatedSpeed = speed;

            GPS_UPDATE_DISTANCE = Math.max(location.getAccuracy() * 2, (packet.Speed / 120.0f) * 100);
        }

        _lastLocationMillis = SystemClock.elapsedRealtime();

        // Accuracy is in meters, and a smaller value means a better fix.
        if (location.getAccuracy() < 10) {
            G.onGpsStatusChange(Status.On3);
        } else if (location.getAccuracy() < 20) {
            G.onGpsStatusChange(Status.On2);
        } else {
            G.onGpsStatusChange(Status.On1);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Cleared so the loop keeps requesting updates until isProviderEnabled returns true;
        // onProviderEnabled does nothing itself.
        _gpsEnabled = false;
    }

    private boolean _gpsEnabled = false;
    @Override
    public void run() {
        // Prepares a looper for this thread, although fixes are delivered on the looper of
        // gpsThread.
        Looper.prepare();

        // Location callbacks run on the looper of this thread rather than on the polling thread,
        // so the sleep loop never delays them.
        HandlerThread gpsThread = new HandlerThread("GPS");
        gpsThread.start();

        _locationManager = (LocationManager) G.activity.getSystemService(Context.LOCATION_SERVICE);
        if(G.checkPermissions(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // The minimum distance is 0, so updates come every 3 s and all distance filtering
            // happens in onLocationChanged.
            _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_UPDATE_MILLIS, 0, this, gpsThread.getLooper());
            _gpsEnabled = _locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            G.logString("GpsListener Requesting updates");
        }else {
            G.logString("GpsListener FAIL on Requesting updates");
        }

        // Also shown when permission is missing, because the flag then stays false. Built on the
        // UI thread, since this thread runs no looper to draw it or take its taps.
        if(!_gpsEnabled) {
            G.activity.runOnUiThread(new Runnable() {
                public void run() {
                    buildAlertMessageNoGps();
                }
            });
        }

        while (!bye) {

            try {
                Thread.sleep(GPS_UPDATE_MILLIS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // No fix within 4 × 3000 = 12000 ms marks the GPS Off. Because _lastLocationMillis
            // starts at 0, this also fires on the first pass if no fix has come yet.
            if(SystemClock.elapsedRealtime() - _lastLocationMillis > 4 * GPS_UPDATE_MILLIS) {
                G.onGpsStatusChange(Status.Off);
            }

            if(!_gpsEnabled) {
                // Retried on each pass while the flag is false: asks again for updates and
                // re-reads whether the provider is on.
                if(G.checkPermissions(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    _gpsEnabled = _locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_UPDATE_MILLIS, 0, this, gpsThread.getLooper());
                    G.logString("GpsListener Requesting updates");
                }else {
                    G.logString("GpsListener FAIL on Requesting updates");
                }
            }
        }

        // After shutdown: no more fixes, and the GPS thread and the tone generator are released.
        _locationManager.removeUpdates(this);
        gpsThread.quit();
        _toneGen1.release();
    }

    /**
     * The dialog cannot be dismissed by back or by outside taps; Yes opens the system location
     * settings and No just closes it.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(G.activity);
        builder.setMessage("El GPS parece no estar disponible. Pulsa SÍ para intentar activarlo.")
                .setCancelable(false)
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        G.activity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
 }
