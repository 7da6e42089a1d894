/*
 * Binds an outgoing image message, hands the image loader a fixed pair and routes bubble2 and
 * delete-checkbox taps through a Payload. onBind casts the adapter's payload and attaches an
 * OutcomingImageClickListener with a distinct integer code to each of the two views for the
 * current message. The notify methods call the matching Payload listener with isIncoming false and
 * return quietly if the payload or listener is null.
 */
package com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages;

import app.clicks.OutcomingImageClickListener;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.sample.common.data.model.Message;

public class CustomOutcomingImageMessageViewHolder extends MessageHolders.OutcomingImageMessageViewHolder<Message> {

    public interface OnMsgThreeDotsClickListener {
        void onMsgThreeDotsClick(ViewGroup view, Message message, boolean isIncoming);
    }

    public interface OnCheckBoxClickListener {
        void onCheckBoxClick(CheckBox checkBox, Message message, boolean isIncoming);
    }

    public static class Payload {
        public CustomIncomingTextMessageViewHolder.OnCheckBoxClickListener checkBoxClickListener;
        public OnMsgThreeDotsClickListener msgThreeDotsClickListener;
    }

    public CustomOutcomingImageMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    // Image Stuff
    @Override
    public Object getPayloadForImageLoader(Message message) {
        // Every message gets the same pair, both values 100, whatever its image.
        final int dim = 100;
        return new Pair<>(dim, dim);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);

        time.setText(time.getText());

        // Other payload types throw ClassCastException; null is accepted and handled by the notify
        // methods.
        Payload payload = (Payload) this.payload;

        // The avatar gets no listener here; only the bubble and checkbox react to taps.
        this.bubble2.setOnClickListener(new OutcomingImageClickListener(payload, message, 0));
        this.checkboxForDelete.setOnClickListener(new OutcomingImageClickListener(payload, message, 1));
    }

    public static void notifyThreeDotsClick(Payload payload, Message message, View view) {
        if (payload != null) {
            OnMsgThreeDotsClickListener clickListener =
                    payload.msgThreeDotsClickListener;

            if (clickListener != null) {
                clickListener.onMsgThreeDotsClick((ViewGroup) view, message, false);
            }
        }
    }

    public static void notifyCheckBoxClick(Payload payload, Message message, View view) {
        if (payload != null) {
            CustomIncomingTextMessageViewHolder.OnCheckBoxClickListener clickListener =
                    payload.checkBoxClickListener;

            if (clickListener != null) {
                // view must be a CheckBox or the cast throws.
                clickListener.onCheckBoxClick((CheckBox) view, message, false);
            }
        }
    }
}
