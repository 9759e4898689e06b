package com.sellevo.giaterm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.sellevo.giaterm.start.GpsReceiver;
import com.sellevo.giaterm.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GpsTest {
    @Test
    public void sendsTheFirstFixFarMovesAndTheStopThenShowsTheFixQualityUntilFixesEnd() throws Exception {
        Terminal t = new Terminal("password test").loggedIn();
        t.host.feed(new GpsReceiver(3000, "37.38910,-5.98450,8,0", "37.38914,-5.98450,8,10",
                "37.39360,-5.98450,8,10", "37.39360,-5.98450,15,0", "37.39361,-5.98450,15,0"));
        assertTrue(t.serverPrinted("gps: id '' lat 37.389099"));
        assertTrue(t.host.runUntil(() -> t.icon(R.id.gps_status_icon) == R.drawable.icon_gps_on_3, 3000));
        for (int fix = 2; fix <= 5; fix++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            t.host.run(300);
        }
        assertEquals("37.389099 0.0, 37.393600 36.0, 37.393600 0.0", t.server.printed.stream()
                .filter(line -> line.startsWith("gps:"))
                .map(line -> line.replaceAll(".* lat (\\S+) .* speed (\\S+) km/h.*", "$1 $2"))
                .collect(Collectors.joining(", ")));
        assertEquals(R.drawable.icon_gps_on_2, t.icon(R.id.gps_status_icon));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertTrue(t.host.runUntil(() -> t.icon(R.id.gps_status_icon) == R.drawable.icon_gps_off, 4000));
        t.close();
    }

    @Test
    public void refusingLocationClosesTheApp() throws Exception {
        Host host = new Host();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(host.launch().isFinishing());
        host.close();
    }
}
