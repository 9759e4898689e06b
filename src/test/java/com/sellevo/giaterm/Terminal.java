package com.sellevo.giaterm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;

import com.sellevo.giaterm.start.GiaServer;
import com.sellevo.giaterm.start.Host;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * GiaTerm started by the host, with a dispatch server stand-in of its own on a free port of this
 * machine, saved as the server address in the terminal setup.
 */
class Terminal {
    final GiaServer server;
    final int port;
    final Host host;
    final MainActivity activity;

    Terminal(String... serverLines) throws Exception {
        server = new GiaServer(Arrays.asList(serverLines), 20);
        port = server.start(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                .edit().putString("ServerAddress", "localhost:" + port).commit();
        host = new Host();
        activity = host.launch();
    }

    /** Waits until the terminal shows it is logged in. */
    Terminal loggedIn() {
        assertTrue(host.runUntil(() -> icon(R.id.connection_status_icon) == R.drawable.icon_connected, 10000));
        return this;
    }

    int icon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Runs until the server has printed a line starting with prefix. */
    boolean serverPrinted(String prefix) {
        return host.runUntil(() -> server.printed.stream().anyMatch(line -> line.startsWith(prefix)), 10000);
    }

    void close() throws Exception {
        host.close();
        server.stop();
    }
}
