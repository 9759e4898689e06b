/*
 * Exercises the OBD-II screen against host.elm327, whose speed and rpm the test sets. Enabling the
 * switch stores the choice and lists paired devices. Picking the adapter runs the setup commands
 * and then polls speed and rpm into the UI. Closing ends the worker thread. A second test covers
 * Bluetooth being off.
 */
package com.sellevo.giaterm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellevo.giaterm.data.ObdData;
import com.sellevo.giaterm.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ObdTest {
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aPairedAdapterIsResetAndPolledForSpeedAndRpm() throws Exception {
        Host host = new Host();
        MainActivity activity = host.launch();
        // The OBD button opens the panel, and the switch enables OBD and saves ODBEnabled.
        activity.findViewById(R.id.obd2_button).performClick();
        activity.findViewById(R.id.enable_ob22_switch).performClick();
        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("ODBEnabled", false));
        assertTrue(activity.findViewById(R.id.obd2_config_layout).isShown());
        ListView devices = activity.findViewById(R.id.paired_devices);
        assertEquals("OBDII\n" + Host.ELM327_ADDRESS, devices.getAdapter().getItem(0));

        // Picking the device starts the session, and the first speed reading can take seconds,
        // hence the 10 s wait.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        assertTrue(host.runUntil(() -> text(activity, R.id.obd2_speed).equals("48 kms/hora"), 10000));
        assertEquals("1800 rpm.", text(activity, R.id.obd2_rpm));
        // The adapter must see the reset and setup commands first, in this order, with echo-off
        // sent twice.
        assertEquals(Arrays.asList("ATZ", "ATE0", "ATE0", "ATL0", "ATST3E", "ATSP0"), host.elm327.received.subList(0, 6));
        // The OBD icon becomes visible and switched on once the ECU read succeeds.
        assertTrue(host.runUntil(() -> activity.findViewById(R.id.obd2_status_icon).isShown()
                && shadowOf(((ImageView) activity.findViewById(R.id.obd2_status_icon)).getDrawable())
                        .getCreatedFromResId() == R.drawable.icon_obd2_on, 5000));
        assertTrue(text(activity, R.id.bt_command_result).contains("Lectura ECU -> OK"));

        host.elm327.setSpeed(90);
        assertTrue(host.runUntil(() -> text(activity, R.id.obd2_speed).equals("90 kms/hora"), 5000));
        // After the rpm reply changes to -1, the speed must still update, which shows polling goes
        // on.
        host.elm327.setRpm(-1);
        host.run(1000);
        host.elm327.setSpeed(70);
        assertTrue(host.runUntil(() -> text(activity, R.id.obd2_speed).equals("70 kms/hora"), 5000));

        ObdData data = new ObdData();
        data.setCoolantTemp(83);
        // An ObdData message posted straight to the UI handler is shown without the adapter, and
        // 83 prints as 83.0.
        G.uiHandler.obtainMessage(MainActivity.MESSAGE_OBD_DATA, data).sendToTarget();
        host.run(50);
        assertEquals("83.0 ºC", text(activity, R.id.ob2_coolant_temp));
        host.close();
        // Shut down with an empty job queue, the session's worker ends.
        long end = System.currentTimeMillis() + 2000;
        // Polls for up to 2 s, since the worker may take a moment to stop after close.
        while (obdWorkerRuns() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(obdWorkerRuns());
    }

    private static boolean obdWorkerRuns() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().equals("ObdWorker"));
    }

    @Test
    public void theSwitchAsksToTurnBluetoothOnWhenItIsOff() throws Exception {
        Host host = new Host();
        // With Bluetooth off before launch, enabling OBD starts the system request to turn it on,
        // for a result.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity activity = host.launch();
        activity.findViewById(R.id.enable_ob22_switch).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        host.close();
    }
}
