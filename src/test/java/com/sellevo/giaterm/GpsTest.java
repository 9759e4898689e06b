/*
 * Drives the GPS path under Robolectric. Scripted fixes from GpsReceiver reach the test server and
 * the status icon, and the tests check what is sent, what the icon shows, and what happens on
 * closing, with a disabled provider and with a refused permission. Looper time moves by idling the
 * main looper, while host.run and runUntil give background work real time.
 */
package com.sellevo.giaterm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sellevo.giaterm.start.GpsReceiver;
import com.sellevo.giaterm.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GpsTest {
    @Test
    public void sendsTheFirstFixFarMovesAndTheStopThenShowsTheFixQualityUntilFixesEnd() throws Exception {
        Terminal t = new Terminal("password test").loggedIn();
        // The fourth field 10 appears as 36.0 km/h (10 × 3.6) in the third fix's print.
        t.host.feed(new GpsReceiver(3000, "37.38910,-5.98450,8,0", "37.38914,-5.98450,8,10",
                "37.39360,-5.98450,8,10", "37.39360,-5.98450,15,0", "37.39361,-5.98450,15,0"));
        // The first fix is sent at once, and 37.38910 is printed as 37.389099.
        assertTrue(t.serverPrinted("gps: id '' lat 37.389099"));
        assertTrue(t.host.runUntil(() -> t.icon(R.id.gps_status_icon) == R.drawable.icon_gps_on_3, 3000));
        // Each step advances the main looper 3 s, the same 3000 given to GpsReceiver, then lets
        // the send happen.
        for (int fix = 2; fix <= 5; fix++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            t.host.run(300);
        }
        // There are only three prints. Fix 2 moved about 0.00004° and fix 5 moved 0.00001°, so
        // neither is sent. Fix 3 jumps 0.0045° at speed 36, and fix 4 is the stop at speed 0.
        assertEquals("37.389099 0.0, 37.393600 36.0, 37.393600 0.0", t.server.printed.stream()
                .filter(line -> line.startsWith("gps:"))
                .map(line -> line.replaceAll(".* lat (\\S+) .* speed (\\S+) km/h.*", "$1 $2"))
                .collect(Collectors.joining(", ")));
        // The third field rose from 8 to 15, and the icon dropped from level 3 to level 2.
        assertEquals(R.drawable.icon_gps_on_2, t.icon(R.id.gps_status_icon));

        // With no fix in the next 13 s of looper time, the icon must turn off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertTrue(t.host.runUntil(() -> t.icon(R.id.gps_status_icon) == R.drawable.icon_gps_off, 4000));
        t.close();
        // Closing the terminal must leave no location listener registered.
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void aDisabledGpsProviderRaisesTheDialog() throws Exception {
        Host host = new Host();
        // The provider is disabled before launch, so the check fires at start.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = host.launch();
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog text is checked exactly, and its positive button must open the system
        // location settings.
        assertEquals("El GPS parece no estar disponible. Pulsa SÍ para intentar activarlo.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(50);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        host.close();
    }

    @Test
    public void refusingLocationClosesTheApp() throws Exception {
        Host host = new Host();
        // With fine location denied, launching alone leaves the activity finishing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(host.launch().isFinishing());
        host.close();
    }
}
