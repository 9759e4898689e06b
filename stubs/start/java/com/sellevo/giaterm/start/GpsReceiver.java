package com.sellevo.giaterm.start;

import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the GPS receiver (not app code): a list of fixes, each "latitude,longitude,accuracy
 * in metres[,speed in m/s]", handed to the location manager one every periodMillis of the device's
 * clock until the list ends.
 */
public class GpsReceiver {
    private final String[] fixes;
    private final long periodMillis;
    private int next;
    private long nextAt;

    public GpsReceiver(long periodMillis, String... fixes) {
        this.periodMillis = periodMillis;
        this.fixes = fixes;
    }

    /** Hands the next fix to the location manager when it is due. */
    void feed(LocationManager locationManager, long elapsedRealtime) {
        if (elapsedRealtime < nextAt || next == fixes.length) {
            return;
        }
        nextAt = elapsedRealtime + periodMillis;
        String[] f = fixes[next++].split(",");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(f[0]));
        location.setLongitude(Double.parseDouble(f[1]));
        location.setAccuracy(Float.parseFloat(f[2]));
        if (f.length > 3) {
            location.setSpeed(Float.parseFloat(f[3]));
        }
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
    }
}
