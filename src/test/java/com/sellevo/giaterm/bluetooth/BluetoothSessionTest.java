/*
 * Checks that a Bluetooth session that has connected to the emulated adapter falls back to
 * disconnected when a job it runs throws an IOException.
 */
package com.sellevo.giaterm.bluetooth;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.sellevo.giaterm.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class BluetoothSessionTest {
    /**
     * Polls every 10 ms for up to three seconds and only then asserts, so a timeout fails showing
     * the state the session was left in.
     */
    private static void waitFor(BluetoothSession session, BluetoothSession.ConnectionState state) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (session.getState() != state && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(state, session.getState());
    }

    @Test
    public void aJobFailingWithAnIoErrorWithoutMessageLosesTheConnection() throws Exception {
        Host host = new Host();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Host.ELM327_ADDRESS);
        BluetoothSession session = new BluetoothSession(device, true);
        session.connect(-1);
        waitFor(session, BluetoothSession.ConnectionState.CONNECTED);

        session.doJob(new BluetoothJob() {
            @Override
            public void run(BluetoothSocket socket) throws IOException {
                // An IOException built with no arguments carries a null message; the session is
                // still expected to disconnect.
                throw new IOException();
            }
        });
        waitFor(session, BluetoothSession.ConnectionState.DISCONNECTED);
        host.elm327.interrupt();
    }
}
