package com.sellevo.giaterm.start;

import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellevo.giaterm.MainActivity;
import com.sellevo.giaterm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not app code): runs GiaTerm under Robolectric for giaterm.seconds (default 20) with
 * the host's part done (see Host) on a vehicle's 7" tablet, then prints what the screen shows. The
 * dispatch server is the one saved in the terminal setup; empty, as on a first start, means this
 * machine, port 7373.
 *
 * Run: mvn -q test -Dtest=Start [-Dgiaterm.seconds=N]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1024dp")
public class Start {
    @Test
    public void start() throws Exception {
        Host host = new Host();
        MainActivity activity = host.launch();
        host.feed(new GpsReceiver(3000,
                "37.38910,-5.98450,8", "37.39010,-5.98300,8,12.5", "37.39150,-5.98100,6,13.9",
                "37.39260,-5.97920,6,8.3", "37.39265,-5.97915,5,0"));
        host.run(Long.getLong("giaterm.seconds", 20) * 1000);

        System.out.println("===== GiaTerm screen =====");
        System.out.println("top bar: vehicle " + text(activity, R.id.term_id)
                + " | connection " + icon(activity, R.id.connection_status_icon)
                + " | gps " + icon(activity, R.id.gps_status_icon)
                + " | obd " + icon(activity, R.id.obd2_status_icon)
                + " | messages button " + (activity.findViewById(R.id.fab_messages).isShown() ? "shown" : "hidden"));
        System.out.println("log string: " + text(activity, R.id.log_string));
        System.out.println("workers:");
        print(activity.findViewById(R.id.layout_logedin), "  ");
        for (int panel : new int[] {R.id.tasks_layout, R.id.messages_layout, R.id.obd2_layout}) {
            View view = activity.findViewById(panel);
            if (view.isShown()) {
                System.out.println("panel " + activity.getResources().getResourceEntryName(panel) + ":");
                print(view, "  ");
            }
        }
        System.out.println("notifications:");
        for (Notification n : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications()) {
            CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            System.out.println("  " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + (text != null ? ": " + text : ""));
        }
        System.out.println("spoken: " + HostTextToSpeech.spoken);
        System.out.println("log window:\n" + ((EditText) activity.findViewById(R.id.log_window)).getText());
        host.close();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String icon(MainActivity activity, int id) {
        ImageView view = activity.findViewById(id);
        if (!view.isShown() || view.getDrawable() == null) {
            return "hidden";
        }
        return activity.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    /** Prints the texts shown under view, a line for each row of a list. */
    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && !(view instanceof EditText)) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                System.out.println(indent + text.toString().replace("\n", " "));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            boolean list = group instanceof RecyclerView;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (list) {
                    System.out.println(indent + "- row " + (i + 1));
                }
                print(group.getChildAt(i), list ? indent + "  " : indent);
            }
        }
    }
}
