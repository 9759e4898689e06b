/*
 * Holds the received messages, shows them in a RecyclerView and converts them to and from a JSON
 * array. The same Array instance is handed to MessagesAdapter, so adds and removes on either side
 * are what the list shows. newMessage builds a Message from a MessagePacket and posts its list
 * changes to the UI thread. The highest id seen is kept in G.terminalSetup, updated at once on the
 * calling thread.
 */
package com.sellevo.giaterm.messages;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sellevo.giaterm.G;
import com.sellevo.giaterm.ISerializable;
import com.sellevo.giaterm.R;
import com.sellevo.giaterm.net.packets.messages.MessagePacket;
import com.sellevo.giaterm.utils.Array;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageList implements ISerializable {
    private Array<Message> _messages = new Array<>();
    private MessagesAdapter messagesAdapter;

    public MessageList() {}

    /**
     * Must run before newMessage, which notifies the messagesAdapter created here. The unread scan
     * follows G.loadMessages, and the button is only ever shown here, never hidden.
     */
    public void toRecyclerView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);

        messagesAdapter = new MessagesAdapter(_messages);
        LinearLayoutManager llManager = new LinearLayoutManager(G.activity);
        recyclerView.setLayoutManager(llManager);
        recyclerView.setAdapter(messagesAdapter);

        G.loadMessages();

        // NOTE: show message icon if there are at least 1 message not readed
        boolean notreaded = false;
        for(Message m: _messages) {
            if(m.readed == false) {
                notreaded = true;
                break;
            }
        }
        if(notreaded) {
            FloatingActionButton fab = G.activity.findViewById(R.id.fab_messages);
            fab.show();
        }
    }

    public void newMessage(MessagePacket messagePacket) {
        // readed keeps its default false, so a new message shows as unread.
        Message message = new Message();

        message.id = messagePacket.Id;
        message.tipo = messagePacket.Tipo;
        message.subject = messagePacket.Subject;
        message.body = messagePacket.Body;
        message.time = messagePacket.Time;

        // The list is changed on the UI thread, where the adapter and the panel read it, and
        // adapter notifications have to run there too.
        G.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _messages.addNonEqual(message);
                messagesAdapter.notifyDataSetChanged();
            }
        });

        // A count of 1 means the list just became non-empty, so the placeholder text is swapped
        // for the list. Checked on the UI thread, after the add above.
        G.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_messages.num() == 1) {
                    G.activity.findViewById(R.id.no_messages_text).setVisibility(View.GONE);
                    G.activity.findViewById(R.id.recycler_messages).setVisibility(View.VISIBLE);
                }
            }
        });

        // Only a higher id replaces the stored one; for example, with 40 stored, ids 41 then 39
        // leave 41.
        if(message.id > G.terminalSetup.getLastMessageId()) {
            G.terminalSetup.setLastMessageId(message.id);
        }
    }

    public int getNumMessages() {
        return _messages.num();
    }


    @Override
    public String toJSON() {
        JSONArray obj = new JSONArray();
        for(Message m : _messages) {
            obj.put(m.toJSONObject());
        }

        return obj.toString();
    }

    @Override
    public void fromJSON(String json) {
        try {
            // The list is emptied first, so after a parse error it holds only the messages read
            // before the failure, or none if the text is not an array.
            _messages.empty();
            JSONArray obj = new JSONArray(json);
            for(int i = 0; i < obj.length(); ++ i) {
                JSONObject o = obj.getJSONObject(i);
                Message m = new Message();
                m.fromJSONObject(o);
                _messages.add(m);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
