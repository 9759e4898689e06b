/*
 * Covers the message flow. A message pushed by the test server is spoken, posted as a
 * notification, shown through the floating button and saved as JSON in GIA/data/messages under
 * external storage. The saved file is read back at start. In the panel a row can be expanded,
 * replied to and deleted, and each change rewrites the file.
 */
package com.sellevo.giaterm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sellevo.giaterm.start.Host;
import com.sellevo.giaterm.start.HostTextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * The file holding the message list, which the tests read back.
     */
    private static File savedMessages() {
        return new File(Environment.getExternalStorageDirectory(), "GIA/data/messages");
    }

    private static String saved() throws Exception {
        return new String(Files.readAllBytes(savedMessages().toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void messagesFromTheServerAreAnnouncedShownAndSaved() throws Exception {
        // Message fields are separated by |, and Revisión comes back as the subject.
        Terminal t = new Terminal("password test", "message 7|Revisión|Cambie la rueda").loggedIn();
        // The file appears some time after login, so the test waits for it.
        assertTrue(t.host.runUntil(() -> savedMessages().exists(), 5000));
        assertTrue(saved().contains("\"subject\":\"Revisión\""));
        assertEquals(1, G.messageList.getNumMessages());
        assertTrue(t.activity.findViewById(R.id.fab_messages).isShown());
        // Unread messages are announced aloud and posted as notification 0.
        assertTrue(t.host.runUntil(() -> HostTextToSpeech.spoken.contains("Tienes mensajes sin leer"), 5000));
        Notification notification = shadowOf(t.activity.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Tienes nuevos mensajes en el terminal.", notification.extras.getString(Notification.EXTRA_TEXT));
        t.close();
    }

    @Test
    public void theSavedListIsLoadedAtStartAndAnUnreadMessageShowsTheButton() throws Exception {
        // Id 3 is unread. toJSON must return this exact string, so key order and formatting
        // survive loading.
        String json = "[{\"Id\":3,\"tipo\":0,\"time\":0,\"subject\":\"Hola\",\"body\":\"Información\",\"readed\":false}]";
        savedMessages().getParentFile().mkdirs();
        Files.write(savedMessages().toPath(), json.getBytes(StandardCharsets.UTF_8));
        Host host = new Host();
        MainActivity activity = host.launch();
        assertEquals(json, G.messageList.toJSON());
        // One unread message in the saved list is enough to show the button at start.
        assertTrue(activity.findViewById(R.id.fab_messages).isShown());
        host.close();
    }

    @Test
    public void thePanelExpandsRepliesAndDeletes() throws Exception {
        Terminal t = new Terminal("password test", "message 7|Revisión|Cambie la rueda").loggedIn();
        assertTrue(t.host.runUntil(() -> savedMessages().exists(), 5000));
        t.activity.findViewById(R.id.fab_messages).performClick();
        assertTrue(t.activity.findViewById(R.id.messages_layout).isShown());
        RecyclerView list = t.activity.findViewById(R.id.recycler_messages);
        assertTrue(t.host.runUntil(() -> list.getChildCount() == 1, 5000));
        View row = list.getChildAt(0);
        assertEquals("Revisión", ((TextView) row.findViewById(R.id.placeholder_message_subject)).getText().toString());

        // Opening a row shows the body and marks the message read, and that is already in the file
        // when checked.
        row.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.message_layout_body).getVisibility());
        assertTrue(saved().contains("\"readed\":true"));

        row.findViewById(R.id.button_message_reply).performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        // A reply puts [RE:] and a space before the subject.
        assertEquals("[RE:] Revisión", ((EditText) reply.findViewById(R.id.text_subject)).getText().toString());
        ((EditText) reply.findViewById(R.id.text_body)).setText("Información recibida");
        reply.findViewById(R.id.button_message_send).performClick();
        // The reply goes out from vehicle test with id, type and time all 0.
        assertTrue(t.serverPrinted("message: id 0 type 0 time 0 from 'test' to '' subject '[RE:] Revisión' body 'Información recibida'"));
        shadowOf(Looper.getMainLooper()).idle();
        // The toast is posted through the main looper, hence the idle.
        assertEquals("Mensaje enviado", ShadowToast.getTextOfLatestToast());

        // Deleting asks first. After confirming, both the list and the file are empty.
        row.findViewById(R.id.button_message_trash).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, G.messageList.getNumMessages());
        assertEquals("[]", saved());
        t.close();
    }
}
