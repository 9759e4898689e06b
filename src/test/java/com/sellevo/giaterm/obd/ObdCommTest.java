/*
 * Checks OBDComm against scripted adapter replies. The setup commands are sent once, before the
 * first poll. A reply is read past its echo and a SEARCHING line, while a reply for another PID,
 * or NO DATA, records nothing. Raw bytes are scaled by the OBD-II formulas.
 */
package com.sellevo.giaterm.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import com.sellevo.giaterm.G;
import com.sellevo.giaterm.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ObdCommTest {
    @Test
    public void readsTheReplyForItsCommandPastEchoAndSearchingAndNothingElse() throws Exception {
        G.activity = Robolectric.buildActivity(MainActivity.class).get();
        BluetoothSocket socket = ShadowBluetoothDevice.newInstance("00:1D:A5:68:98:8B")
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // All replies are queued before the first run, and each ends with '>'. In order, they
        // answer ATZ (echoed, with the version) and the first ATE0 (still echoed). Four bare OKs
        // follow for ATE0, ATL0, ATST3E and ATSP0.
        String replies = "ATZ\r\rELM327 v1.5\r\r>ATE0\rOK\r\r>OK\r\r>OK\r\r>OK\r\r>OK\r\r>"
                + "SEARCHING...\r41 0D 32\r\r>" + "41 0D 32\r\r>" + "NO DATA\r\r>";
        shadowOf(socket).getInputStreamFeeder().write(replies.getBytes(StandardCharsets.US_ASCII));
        Map<OBDCommand, OBDCmdResult> results = new HashMap<>();
        OBDComm comm = new OBDComm();
        comm.setOnEcuReadFinished(results::putAll);

        comm.enableScan(OBDCommand.SPEED);
        comm.run(socket);
        assertEquals(50f, results.get(OBDCommand.SPEED).getNumericValue(), 0f);
        comm.disableScan(OBDCommand.SPEED);
        comm.enableScan(OBDCommand.ENGINE_RPM);
        comm.run(socket);
        assertFalse(results.containsKey(OBDCommand.ENGINE_RPM));
        comm.run(socket);
        assertFalse(results.containsKey(OBDCommand.ENGINE_RPM));

        byte[] sent = new byte[shadowOf(socket).getOutputStreamSink().available()];
        shadowOf(socket).getOutputStreamSink().read(sent);
        // The setup sequence appears once although run is called three times, followed by one poll
        // command per run.
        assertEquals("ATZ\rATE0\rATE0\rATL0\rATST3E\rATSP0\r010D\r010C\r010C\r", new String(sent, StandardCharsets.US_ASCII));
    }

    @Test
    public void resultsAreScaledAndParametersSentInHex() {
        // rpm is (A*256+B)/4: 0x1AF8 is 6904, and 6904 / 4 gives 1726.
        assertEquals(1726f, new OBDCmdResult(OBDCommand.ENGINE_RPM, "1AF8").getNumericValue(), 0f);
        // Coolant is A-40: 0x7B is 123, giving 83. Load is A*100/255, so 0xFF gives 100.
        assertEquals(83f, new OBDCmdResult(OBDCommand.ENGINE_COOLANT_TEMP, "7B").getNumericValue(), 0f);
        assertEquals(100f, new OBDCmdResult(OBDCommand.ENGINE_LOAD, "FF").getNumericValue(), 0f);
        // Timing advance is A/2-64: 0x90 is 144, halved to 72, giving 8.
        assertEquals(8f, new OBDCmdResult(OBDCommand.TIMING_ADVANCE, "90").getNumericValue(), 0f);
        // Given the whole reply, the leading 0x41 0x0C are skipped, and the same 1726 results.
        assertEquals(1726f, OBDCommand.ENGINE_RPM.performCalculations(Arrays.asList(0x41, 0x0C, 0x1A, 0xF8)), 0f);
        assertEquals("3E", OBDCommand.SET_TIMEOUT.getParameterString(0x3E));
        // Parameters go out in uppercase hex without padding, so 0 gives "0"; a command that takes
        // no parameter gives an empty string.
        assertEquals("0", OBDCommand.PROTOCOL.getParameterString(0));
        assertEquals("", OBDCommand.ENGINE_RPM.getParameterString(5));
    }
}
