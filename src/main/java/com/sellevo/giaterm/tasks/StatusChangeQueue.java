/*
 * Keeps a queue of task status changes as one string in the activity's private preferences under
 * "StatusChangeQueue". Each enqueue appends a record that starts with ";" and holds five
 * comma-separated fields. peekQueue splits a queue string on ";" and parses its first record with
 * stringToPacket, which reads fields in the order enqueue writes them.
 */
package com.sellevo.giaterm.tasks;

import android.content.Context;
import android.content.SharedPreferences;

import com.sellevo.giaterm.G;
import com.sellevo.giaterm.net.packets.tasks._TaskStatusChangePacket;

public class StatusChangeQueue {

    /**
     * Token order is id, status, time, longitude, latitude; for example "7,2,1000,1.5,40.25" gives
     * Id "7", NewStatus 2 and Time 1000. Fewer than five tokens throws
     * ArrayIndexOutOfBoundsException, and a non-numeric field throws NumberFormatException.
     */
    public _TaskStatusChangePacket stringToPacket(String serialized) {
        String[] tokens = serialized.split(",");
        _TaskStatusChangePacket packet = new _TaskStatusChangePacket();
        packet.Id = tokens[0];
        packet.NewStatus = Integer.parseInt(tokens[1]);
        packet.Time = Long.parseLong(tokens[2]);
        packet.Longitude = Float.parseFloat(tokens[3]);
        packet.Latitide = Float.parseFloat(tokens[4]);
        return packet;
    }

    private String readQueue() {
        SharedPreferences sharedPreferences = G.activity.getPreferences(Context.MODE_PRIVATE);
        // Returns "" when nothing is stored yet, so the first record is appended to an empty
        // string.
        String queue = sharedPreferences.getString("StatusChangeQueue", "");
        return queue;
    }

    public void enqueue(int statusChange, int StatusTarget, long time, float Longitude, float Latitude) {
        // For example, enqueue(7, 2, 1000L, 1.5f, 40.25f) appends ";7,2,1000,1.5,40.25".
        String data = ";" + Integer.toString(statusChange) + "," + Integer.toString(StatusTarget) + "," + Long.toString(time) + "," + Float.toString(Longitude) + "," + Float.toString(Latitude);
        String oldData = readQueue();
        String newData = oldData + data;
        SharedPreferences sharedPreferences = G.activity.getPreferences(Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("StatusChangeQueue", newData).apply();
    }

    public void peekQueue(String ids) {
        if (ids == null || ids.length() == 0) return;
        String[] tasks = ids.split(";");
        // A string of only separators, such as ";", splits to zero elements because trailing empty
        // strings are dropped.
        if (tasks.length == 0) return;
        // enqueue starts every entry with ";", which leaves the first element empty.
        stringToPacket(tasks[0].isEmpty() ? tasks[1] : tasks[0]);
    }

}
