/*
 * Checks two parts of MainActivity. The log panel adds timestamped lines to a read-only window and
 * shows a separate status line. The back key first closes an open drawer and only then asks before
 * finishing.
 */
package com.sellevo.giaterm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.sellevo.giaterm.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogAndBackTest {
    @Test
    public void theLogPanelShowsTimestampedLinesReadOnlyAndTheStatusString() throws Exception {
        Host host = new Host();
        MainActivity activity = host.launch();
        // The log button swaps the tasks panel for the log panel.
        activity.findViewById(R.id.log_button).performClick();
        assertTrue(activity.findViewById(R.id.log_layout).isShown());
        assertFalse(activity.findViewById(R.id.tasks_layout).isShown());
        EditText window = activity.findViewById(R.id.log_window);
        // With no key listener, the user cannot type into the log.
        assertNull(window.getKeyListener());

        G.log("Prueba de registro");
        G.logString("Estado del terminal");
        // Log lines reach the views only after the main looper runs.
        host.run(50);
        // (?s) lets .* cross earlier lines. The new line must end the text, with a bracketed
        // millisecond timestamp and a trailing newline.
        assertTrue(window.getText().toString().matches("(?s).*\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\\]Prueba de registro\n"));
        // logString sets the status line, not the log window.
        assertEquals("Estado del terminal", ((TextView) activity.findViewById(R.id.log_string)).getText().toString());
        host.close();
    }

    @Test
    public void backClosesTheOpenDrawerElseAsksBeforeClosing() throws Exception {
        Host host = new Host();
        MainActivity activity = host.launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.button_menu).performClick();
        // The drawer opens by animation, so the test waits for it.
        assertTrue(host.runUntil(() -> drawer.isDrawerOpen(Gravity.LEFT), 3000));

        activity.onBackPressed();
        assertTrue(host.runUntil(() -> !drawer.isDrawerOpen(Gravity.LEFT), 3000));
        assertFalse(activity.isFinishing());

        // With the drawer closed, back raises a confirmation, and its positive button finishes the
        // activity once the looper idles.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        host.close();
    }
}
