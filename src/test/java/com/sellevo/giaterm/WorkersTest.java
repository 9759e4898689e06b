/*
 * Checks that the main screen's four worker slots follow the worker records the test server
 * pushes: of five logged-in workers only the first four show, clicking a slot opens a dialog with
 * that worker's id and login time, and a logout frees a slot for the fifth.
 */
package com.sellevo.giaterm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WorkersTest {
    private static final int[] SLOTS = {R.id.worker_1_layout, R.id.worker_2_layout, R.id.worker_3_layout, R.id.worker_4_layout};

    /**
     * Joins the ids of the visible slots in slot order with single spaces, so an empty string
     * means no slot is shown.
     */
    private static String shown(Terminal t) {
        StringBuilder ids = new StringBuilder();
        for (int slot : SLOTS) {
            View layout = t.activity.findViewById(slot);
            if (layout.getVisibility() == View.VISIBLE) {
                ids.append(((TextView) layout.findViewById(R.id.worker_id)).getText()).append(' ');
            }
        }
        return ids.toString().trim();
    }

    @Test
    public void upToFourLoggedInWorkersShowAndAPositiveLogoutRemovesOne() throws Exception {
        Terminal t = new Terminal("password test").loggedIn();
        for (int i = 1; i <= 5; i++) {
            // The trailing '|' leaves the logout field empty, and the server sends an empty time
            // as a logout time of zero.
            t.server.command("worker W00" + i + "|Ana|García|2026-12-18 07:5" + i + "|");
        }
        assertTrue(t.host.runUntil(() -> shown(t).equals("W001 W002 W003 W004"), 5000));
        assertEquals("Ana\nGarcía", G.loginManager.get(0).worker_name);

        t.activity.findViewById(R.id.worker_1_layout).performClick();
        t.host.run(50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("W001", ((TextView) dialog.findViewById(R.id.worker_id)).getText().toString());
        // The server sends the login time in whole seconds, and the dialog is expected to show it
        // as day/month/year with seconds.
        assertEquals("18/12/2026 07:51:00", ((TextView) dialog.findViewById(R.id.login_timestamp)).getText().toString());
        dialog.dismiss();

        // The same id again, now with a logout time: the test expects its slot to pass to the
        // fifth worker.
        t.server.command("worker W001|Ana|García|2026-12-18 07:51|2026-12-18 14:00");
        assertTrue(t.host.runUntil(() -> shown(t).equals("W002 W003 W004 W005"), 5000));
        t.close();
    }
}
