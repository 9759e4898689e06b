/*
 * One inbox message and its JSON form, which is used to store the list.
 */
package com.sellevo.giaterm.messages;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {
    int     id;
    int     tipo        = 0;
    long    time        = 0;
    String  subject     = "TEST SUBJECT";
    String  body        = "TEST BODY";
    boolean readed      = false;

    /**
     * The keys must match those read by fromJSONObject, including the capital "Id"; on a JSON
     * error the result is null.
     */
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("Id", id);
            obj.put("tipo", tipo);
            obj.put("time", time);
            obj.put("subject", subject);
            obj.put("body", body);
            obj.put("readed", readed);
            return obj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fields are read in order, and the first missing or mistyped key stops the rest, which keep
     * their previous values; for example, a missing "body" leaves body and readed untouched.
     */
    public void fromJSONObject(JSONObject obj) {
        try {
            id      = obj.getInt("Id");
            tipo    = obj.getInt("tipo");
            time    = obj.getLong("time");
            subject = obj.getString("subject");
            body    = obj.getString("body");
            readed    = obj.getBoolean("readed");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean equals(Object obj) {

        // Only exact Message objects compare, and then by id alone.
        if(obj.getClass() != Message.class) {
            return false;
        }else {
            return ((Message) obj).id == this.id;
        }
    }
}
