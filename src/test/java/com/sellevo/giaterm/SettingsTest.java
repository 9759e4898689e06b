/*
 * Covers the settings dialog and server address parsing. The dialog opens with the stored values.
 * Saving writes four preferences, shows the new id and drops the session, while a save with an
 * empty vehicle id changes nothing. TerminalSetup splits host:port and falls back to port 7373.
 */
package com.sellevo.giaterm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static AlertDialog openSettings(Terminal t) {
        t.activity.findViewById(R.id.ajustes_button).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Fills every field and confirms, and the idle lets posted work finish.
     */
    private static void save(AlertDialog dialog, String vehicleId, String serverAddress) {
        ((EditText) dialog.findViewById(R.id.vehicle_id)).setText(vehicleId);
        ((EditText) dialog.findViewById(R.id.auth_pass)).setText("clave");
        ((EditText) dialog.findViewById(R.id.server_address)).setText(serverAddress);
        ((EditText) dialog.findViewById(R.id.db_user)).setText("gia");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savingStoresTheSettingsShowsTheIdAndShutsTheSessionDown() throws Exception {
        Terminal t = new Terminal("password test").loggedIn();
        AlertDialog dialog = openSettings(t);
        // The dialog starts with the values in use.
        assertEquals("test", ((EditText) dialog.findViewById(R.id.vehicle_id)).getText().toString());
        assertEquals("test", ((EditText) dialog.findViewById(R.id.auth_pass)).getText().toString());
        assertEquals("localhost:" + t.port, ((EditText) dialog.findViewById(R.id.server_address)).getText().toString());

        save(dialog, "A7", "otra:7400");
        SharedPreferences preferences = t.activity.getPreferences(Context.MODE_PRIVATE);
        assertEquals("A7", preferences.getString("VehicleId", null));
        assertEquals("clave", preferences.getString("AuthPass", null));
        assertEquals("otra:7400", preferences.getString("ServerAddress", null));
        assertEquals("gia", preferences.getString("DBUser", null));
        // The new id shows on screen as soon as the save is done.
        assertEquals("A7", ((TextView) t.activity.findViewById(R.id.term_id)).getText().toString());
        // Saving ends the current session, so the server sees a disconnect and the icon goes back
        // to trying.
        assertTrue(t.serverPrinted("terminal test disconnected"));
        assertEquals(R.drawable.icon_trying_connect, t.icon(R.id.connection_status_icon));

        // An empty vehicle id rejects the whole save: the new address is not stored and the screen
        // still shows A7.
        save(openSettings(t), "", "vacía:1");
        assertEquals("otra:7400", preferences.getString("ServerAddress", null));
        assertEquals("A7", ((TextView) t.activity.findViewById(R.id.term_id)).getText().toString());
        t.close();
    }

    @Test
    public void theServerAddressIsHostAndPortWith7373ByDefault() {
        TerminalSetup setup = new TerminalSetup(Robolectric.buildActivity(MainActivity.class).get());
        setup.setServerAddress("gia.example:8000");
        assertEquals("gia.example", setup.getServerIp());
        assertEquals(8000, setup.getServerPort());
        setup.setServerAddress("gia.example");
        assertEquals(7373, setup.getServerPort());
        // A port that is not a number also falls back to 7373.
        setup.setServerAddress("gia.example:puerto");
        assertEquals(7373, setup.getServerPort());
        // An empty address gives an empty host and the default port.
        setup.setServerAddress("");
        assertEquals("", setup.getServerIp());
        assertEquals(7373, setup.getServerPort());
    }
}
