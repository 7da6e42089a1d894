/*
 * Binds an outgoing text message and routes bubble2 and delete-checkbox taps to listeners held in
 * a Payload. onBind casts the adapter-supplied payload and gives each view an
 * OutcomingTextClickListener for the current message, each with its own integer code. The notify
 * methods forward a tap to the matching listener with isIncoming false and skip a null payload or
 * listener.
 */
package com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages;

import app.clicks.OutcomingTextClickListener;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.sample.common.data.model.Message;

public class CustomOutcomingTextMessageViewHolder extends MessageHolders.OutcomingTextMessageViewHolder<Message> {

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

    public CustomOutcomingTextMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);

        time.setText(time.getText());

        // A payload of another type throws ClassCastException; null is allowed.
        Payload payload = (Payload) this.payload;

        // Set per bind so the listeners hold this message, not one bound earlier to the recycled
        // holder.
        this.bubble2.setOnClickListener(new OutcomingTextClickListener(payload, message, 1));
        this.checkboxForDelete.setOnClickListener(new OutcomingTextClickListener(payload, message, 0));
    }

    public static void notifyThreeDotsClick(Payload payload, Message message, View view) {
        if (payload != null) {
            OnMsgThreeDotsClickListener clickListener =
                    payload.msgThreeDotsClickListener;

            if (clickListener != null) {
                // view must be a ViewGroup or the cast throws.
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
