/*
 * Checks that queued task status changes are kept as one string in the activity's private
 * preferences, and that an entry parsed back gives the same id, status, time and position.
 */
package com.sellevo.giaterm.tasks;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sellevo.giaterm.G;
import com.sellevo.giaterm.MainActivity;
import com.sellevo.giaterm.net.packets.tasks._TaskStatusChangePacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusChangeQueueTest {
    @Test
    public void enqueuedChangesAreStoredAndTheFirstIsParsedBack() {
        G.activity = Robolectric.buildActivity(MainActivity.class).get();
        StatusChangeQueue queue = new StatusChangeQueue();
        queue.enqueue(41, 2, 1797500000000L, -5.9845f, 37.3891f);
        queue.enqueue(42, 3, 1797500060000L, -5.98f, 37.39f);
        String stored = G.activity.getPreferences(Context.MODE_PRIVATE).getString("StatusChangeQueue", "");
        // Each entry starts with ';' and holds task id, new status, time, longitude and latitude,
        // separated by commas.
        assertEquals(";41,2,1797500000000,-5.9845,37.3891;42,3,1797500060000,-5.98,37.39", stored);
        queue.peekQueue(stored);

        // Index 1 is the first entry, because the leading ';' leaves an empty string at index 0.
        _TaskStatusChangePacket first = queue.stringToPacket(stored.split(";")[1]);
        assertEquals("41", first.Id);
        assertEquals(2, first.NewStatus);
        assertEquals(1797500000000L, first.Time);
        assertEquals(-5.9845f, first.Longitude, 0f);
        assertEquals(37.3891f, first.Latitide, 0f);
    }
}
