/*
 * Binds each Message to a list row with its subject, date, unread icon and a hidden body. Tapping
 * a row expands its body, collapses the one expanded before, marks the message read and saves
 * through G.saveMessages. The trash button removes the message after a yes/no prompt and saves.
 * The reply button opens a dialog that sends a new message through G.sendMessage. The messages
 * Array is the one owned by MessageList, so both see the same items.
 */
package com.sellevo.giaterm.messages;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellevo.giaterm.G;
import com.sellevo.giaterm.R;
import com.sellevo.giaterm.utils.Array;
import com.sellevo.giaterm.utils.TimeUtils;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MessageViewHolder>  {

    /**
     * Looks up the views of a row once per inflated row, so binding only sets their content.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {
        ImageView   trashMessage;
        ImageView   replyMessage;
        TextView    bodyTextView;
        TextView    subjectTextView;
        TextView    dateTextView;
        ImageView   mailTypeIcon;
        LinearLayout bodyLayout;
        int index;

        public MessageViewHolder(View v) {
            super(v);
            bodyTextView    = v.findViewById(R.id.placeholder_message_body);
            subjectTextView = v.findViewById(R.id.placeholder_message_subject);
            dateTextView    = v.findViewById(R.id.placeholder_message_time);
            trashMessage    = v.findViewById(R.id.button_message_trash);
            replyMessage    = v.findViewById(R.id.button_message_reply);
            mailTypeIcon    = v.findViewById(R.id.message_type_icon);
            bodyLayout      = v.findViewById(R.id.message_layout_body);
        }
    }

    /**
     * Body layout of the row expanded last, kept so that a tap elsewhere can collapse it and only
     * one body is open at a time.
     */
    View selectedViewBody = null;
    Array<Message> messages;

    public MessagesAdapter(Array<Message> messages) {
        this.messages = messages;
    }

    @Override
    public int getItemCount() {
        return messages.num();
    }

    @Override
    public MessagesAdapter.MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_list_item, viewGroup, false);
        return new MessageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder viewHolder, final int position) {
        final Message message = messages.get(position);

        viewHolder.mailTypeIcon.setImageResource(message.readed ? R.drawable.mail_icon : R.drawable.new_mail_icon);

        viewHolder.bodyTextView.setText(message.body);
        viewHolder.subjectTextView.setText(message.subject);
        viewHolder.dateTextView.setText(TimeUtils.timeToDateHour(message.time));

        // Holders are reused for other positions, so each bind starts collapsed; otherwise a
        // recycled row could show the expanded body of an earlier item.
        viewHolder.bodyLayout.setVisibility(View.GONE);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedViewBody != null) {
                    selectedViewBody.setVisibility(View.GONE);
                }
                viewHolder.bodyLayout.setVisibility(View.VISIBLE);
                viewHolder.mailTypeIcon.setImageResource(R.drawable.mail_icon);

                selectedViewBody = viewHolder.bodyLayout;

                // Set readed
                messages.get(position).readed = true;
                G.saveMessages();
            }
        });

        viewHolder.trashMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                G.askYesOrNot("¿Estas seguro de eliminar este mensaje?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if(which == DialogInterface.BUTTON_POSITIVE) {
                            // Removal goes by the captured Message object, not by position, and
                            // notifyDataSetChanged then rebinds every row.
                            messages.remove(message);
                            notifyDataSetChanged();
                            G.saveMessages();
                            G.toast("Mensaje eliminado");
                        }
                    }
                });
            }
        });

        viewHolder.replyMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(G.activity);
                dialog.setContentView(R.layout.dialog_new_message);
                dialog.setTitle("Crear mensaje");
                final EditText bodyText     = dialog.findViewById(R.id.text_body);
                final EditText subjectText  = dialog.findViewById(R.id.text_subject);
                // The reply starts with the shown subject prefixed by "[RE:] " and an empty body;
                // sending dismisses the dialog.
                subjectText.setText("[RE:] " + viewHolder.subjectTextView.getText().toString());
                ImageView sendIcon = dialog.findViewById(R.id.button_message_send);
                sendIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        G.sendMessage(subjectText.getText().toString(), bodyText.getText().toString());
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }
}
