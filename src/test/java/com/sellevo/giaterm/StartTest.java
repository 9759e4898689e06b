/*
 * Checks the state right after launch. The tasks panel shows with the menu button and the vehicle
 * id in a custom typeface. Status icons are set, with GPS off and OBD hidden, the drawer is closed
 * and there is no messages button. A foreground notification is posted, and the log reports the
 * server address.
 */
package com.sellevo.giaterm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.sellevo.giaterm.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void opensOnTheTasksPanelAndStartsTheService() throws Exception {
        Host host = new Host();
        MainActivity activity = host.launch();

        assertTrue(activity.findViewById(R.id.tasks_layout).isShown());
        assertFalse(activity.findViewById(R.id.log_layout).isShown());
        assertTrue(activity.findViewById(R.id.button_menu).isShown());
        TextView termId = activity.findViewById(R.id.term_id);
        assertEquals("test", termId.getText().toString());
        // Anything but the default typeface counts as the custom one being applied.
        assertNotEquals(Typeface.DEFAULT, termId.getTypeface());
        assertTrue(((ImageView) activity.findViewById(R.id.connection_status_icon)).getDrawable() != null);
        assertEquals(R.drawable.icon_gps_off, shadowOf(((ImageView) activity.findViewById(R.id.gps_status_icon)).getDrawable()).getCreatedFromResId());
        assertFalse(activity.findViewById(R.id.obd2_status_icon).isShown());
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
        assertFalse(activity.findViewById(R.id.fab_messages).isShown());

        // The first notification is the foreground one posted at start.
        Notification foreground = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("GiaTerm está activo.", foreground.extras.getString(Notification.EXTRA_TITLE));
        // The server address line is written later, so the test waits for it.
        assertTrue(host.runUntil(() -> ((TextView) activity.findViewById(R.id.log_window)).getText().toString().contains("Server ip is:"), 5000));
        host.close();
    }
}
