/*
 * Checks how server tasks reach the tasks panel and how the driver acts on them. A task line holds
 * |-separated fields, with the id first. Tests cover how a row looks and when a change is spoken,
 * status changes, removal by final status, resync or assignment to another vehicle, sending the
 * next status with the last GPS fix, and opening navigation from the address.
 */
package com.sellevo.giaterm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sellevo.giaterm.data.Task;
import com.sellevo.giaterm.start.GpsReceiver;
import com.sellevo.giaterm.start.HostTextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    /**
     * Task 41, whose row shows status 1 with 2 as next, plus a date, type, address parts and
     * description.
     */
    private static final String TASK = "task 41|1|1|2026-12-18 09:30|Consulta|Calle Feria 12|Sevilla|Sevilla|Portal B|Silla de ruedas";

    /**
     * Waits for a row to be laid out, then takes the first, which is the only row the callers rely
     * on.
     */
    private static View row(Terminal t) {
        RecyclerView list = t.activity.findViewById(R.id.recycler_services);
        t.host.runUntil(() -> list.getChildCount() > 0, 5000);
        return list.getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aTaskFromTheServerShowsInTheTasksPanelAndIsAnnouncedOnlyWhenItChanges() throws Exception {
        Terminal t = new Terminal("password test").loggedIn();
        t.server.command(TASK);
        View row = row(t);
        assertEquals("Consulta", text(row, R.id.placeholder_type_string));
        // The date shows as the day and a short Spanish month, and the time as HH:mm.
        assertEquals("18 dic", text(row, R.id.placeholder_day_string));
        assertEquals("09:30", text(row, R.id.placeholder_hour_string));
        assertEquals("Calle Feria 12", text(row, R.id.placeholder_origin_address_1));
        // City and province are joined as City (Province).
        assertEquals("Sevilla (Sevilla)", text(row, R.id.placeholder_origin_address_2));
        assertEquals("Portal B", text(row, R.id.placeholder_origin_address_3));
        assertEquals("Silla de ruedas", text(row, R.id.placeholder_description));
        assertEquals(R.drawable.icon_status_1, icon(row, R.id.service_status_icon));
        // The next-status icon is one above the current one, 1 to 2.
        assertEquals(R.drawable.icon_status_2, icon(row, R.id.service_nextstatus_icon));
        assertTrue(t.host.runUntil(() -> HostTextToSpeech.spoken.contains("Se ha actualizado la lista de tareas"), 5000));

        HostTextToSpeech.spoken.clear();
        // The same task again is not announced but the changed copy is, so exactly one
        // announcement follows.
        t.server.command(TASK);
        t.server.command(TASK.replace("Portal B", "Portal C"));
        assertTrue(t.host.runUntil(() -> text(row(t), R.id.placeholder_origin_address_3).equals("Portal C"), 5000));
        assertTrue(t.host.runUntil(() -> HostTextToSpeech.spoken.size() == 1, 5000));
        // The extra time shows no late second announcement arrives.
        t.host.run(300);
        assertEquals(1, HostTextToSpeech.spoken.size());
        // Both copies share id 41, so there is still one task.
        assertEquals(1, G.taskList.getNumServices());

        // The row hides the day and hour for a task without time, and shows them again with one;
        // each announcement shuts the previous speech engine down.
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // An empty date field hides the day on the row.
        t.server.command(TASK.replace("2026-12-18 09:30", ""));
        assertTrue(t.host.runUntil(() -> row(t).findViewById(R.id.task_item_day).getVisibility() == View.GONE, 5000));
        t.server.command(TASK);
        assertTrue(t.host.runUntil(() -> row(t).findViewById(R.id.task_item_day).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.VISIBLE, row(t).findViewById(R.id.task_item_hour).getVisibility());
        // The engine in use before these announcements must have been shut down.
        assertTrue(shadowOf(engine).isShutdown());
        // A task with no fields set hashes to 0.
        assertEquals(0, new Task().hashCode());
        t.close();
    }

    @Test
    public void theServerSetsATaskStatusAndAFinalStatusRemovesItAlsoAfterAResync() throws Exception {
        Terminal t = new Terminal("password test").loggedIn();
        t.server.command(TASK);
        t.server.command(TASK.replace("task 41", "task 42"));
        RecyclerView list = t.activity.findViewById(R.id.recycler_services);
        assertTrue(t.host.runUntil(() -> list.getChildCount() == 2, 5000));
        // Resync keeps only the ids given, so task 42 goes and 41 stays.
        G.taskList.resyncTasks("41");
        assertTrue(t.host.runUntil(() -> list.getChildCount() == 1, 5000));
        assertEquals(1, list.getAdapter().getItemCount());
        // Status 3 only changes the icon, while status 4 then removes the task from both the list
        // and the adapter.
        t.server.command("status 41|3");
        assertTrue(t.host.runUntil(() -> icon(row(t), R.id.service_status_icon) == R.drawable.icon_status_3, 5000));
        t.server.command("status 41|4");
        assertTrue(t.host.runUntil(() -> G.taskList.getNumServices() == 0, 5000));
        assertEquals(0, list.getAdapter().getItemCount());
        t.close();
    }

    @Test
    public void aTaskGivenToAnotherVehicleIsRemovedAndAnnounced() throws Exception {
        Terminal t = new Terminal("password test").loggedIn();
        t.server.command(TASK);
        row(t);
        // Assigning task 41 to vehicle A7 takes it off this terminal with a spoken notice.
        t.server.command("assign 41|A7");
        assertTrue(t.host.runUntil(() -> G.taskList.getNumServices() == 0, 5000));
        assertTrue(t.host.runUntil(() -> HostTextToSpeech.spoken.contains("Se ha eliminado un servicio"), 5000));
        t.close();
    }

    @Test
    public void advancingATaskSendsTheNextStatusWithTheLastPosition() throws Exception {
        Terminal t = new Terminal("password test").loggedIn();
        // A single fix supplies the position sent with the status change.
        t.host.feed(new GpsReceiver(3000, "37.38910,-5.98450,8"));
        assertTrue(t.serverPrinted("gps:"));
        t.server.command(TASK);
        View status = row(t).findViewById(R.id.service_status_layout);
        View upgrade = row(t).findViewById(R.id.service_status_upgrade_layout);

        // The first tap swaps the status for the upgrade button, which swaps back after 3 s.
        status.performClick();
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        assertEquals(View.GONE, status.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, upgrade.getVisibility());
        assertEquals(View.VISIBLE, status.getVisibility());

        // Tapping status and then upgrade within that window sends status 2 with the last fix and
        // vehicle test.
        status.performClick();
        upgrade.performClick();
        assertTrue(t.serverPrinted("task status: task 41 status 2 time 0 lat 37.389099 lon -5.984500 vehicle test"));
        // The server must have read each packet in full, with no leftover bytes reported.
        assertTrue(new ArrayList<>(t.server.printed).stream().noneMatch(line -> line.endsWith("bytes not read")));
        t.close();
    }

    @Test
    public void theAddressOpensGoogleMapsNavigationAfterAsking() throws Exception {
        Terminal t = new Terminal("password test").loggedIn();
        t.server.command(TASK);
        // The address asks first, and confirming starts Google Maps navigation to the address,
        // city and province.
        row(t).findViewById(R.id.task_item_address).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = shadowOf(t.activity).getNextStartedActivity();
        assertEquals("google.navigation:q=Calle Feria 12 Sevilla (Sevilla)", intent.getData().toString());
        assertEquals("com.google.android.apps.maps", intent.getPackage());
        t.close();
    }
}
