/*
 * Binds an outgoing video message row: it shows the duration and creation time and wires the
 * bubble and delete checkbox to optional callbacks from a Payload. There is no avatar handling, so
 * only two listeners are attached per bind, with codes 0 and 1. The click listener class calls the
 * static dispatch methods. Their private handlers report isIncoming as false and do nothing when
 * the payload or callback is null.
 */
package com.stfalcon.chatkit.sample.features.demo.custom.media.holders;

import app.chat.click.OutcomingVideoClickListener;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.stfalcon.chatkit.R;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages.CustomIncomingTextMessageViewHolder;
import com.stfalcon.chatkit.sample.utils.FormatUtils;
import com.stfalcon.chatkit.utils.DateFormatter;

public class CustomOutcomingVideoMessageViewHolder
        extends MessageHolders.OutcomingVideoMessageViewHolder<Message> {

    private final TextView tvDuration;
    private final TextView tvTime;

    /**
     * The payload is stored by the base holder and cast to Payload in onBind, so it must be a
     * Payload or null.
     */
    public CustomOutcomingVideoMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        tvDuration = itemView.findViewById(R.id.duration);
        tvTime = itemView.findViewById(R.id.time);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);

        tvDuration.setText(FormatUtils.getDurationString(message.getVideo().getDuration()));
        tvTime.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));


        Payload payload = (Payload) this.payload;


        // Fresh listeners on each bind keep a recycled row bound to its current message. Code 0
        // marks the bubble and code 1 the checkbox.
        this.bubble2.setOnClickListener(
                new OutcomingVideoClickListener(payload, message, 0));

        this.checkboxForDelete.setOnClickListener(
                new OutcomingVideoClickListener(payload, message, 1));
    }

    // Entry points used by the click listener class
    public static void dispatchThreeDotsClick(Payload payload, Message message, View v) {
        handleThreeDotsClick(payload, message, v);
    }

    public static void dispatchCheckBoxClick(Payload payload, Message message, View v) {
        handleCheckBoxClick(payload, message, v);
    }

    /**
     * Skips the call when no payload or callback is set. Otherwise the view is cast to ViewGroup.
     */
    private static void handleThreeDotsClick(Payload payload, Message message, View v) {
        if (payload != null && payload.msgThreeDotsClickListener != null) {
            payload.msgThreeDotsClickListener.onMsgThreeDotsClick((ViewGroup) v, message, false);
        }
    }

    private static void handleCheckBoxClick(Payload payload, Message message, View v) {
        if (payload != null && payload.checkBoxClickListener != null) {
            payload.checkBoxClickListener.onCheckBoxClick((CheckBox) v, message, false);
        }
    }


    /**
     * Optional callbacks for outgoing video rows. A null field means that click is ignored.
     */
    public static class Payload {
        public OnMsgThreeDotsClickListener msgThreeDotsClickListener;
        public CustomIncomingTextMessageViewHolder.OnCheckBoxClickListener checkBoxClickListener;
    }



    public interface OnMsgThreeDotsClickListener {
        void onMsgThreeDotsClick(ViewGroup parent, Message message, boolean isIncoming);
    }

    public interface OnCheckBoxClickListener {
        void onCheckBoxClick(CheckBox checkBox, Message message, boolean isIncoming);
    }
}
