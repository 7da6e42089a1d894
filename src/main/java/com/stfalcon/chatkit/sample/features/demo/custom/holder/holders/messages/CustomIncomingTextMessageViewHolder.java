/*
 * Binds an incoming text message, tints an optional online dot and sends avatar, bubble2 and
 * delete-checkbox taps to listeners kept in a Payload. The adapter hands the payload to the
 * constructor. onBind casts it and gives each of the three views an IncomingTextClickListener for
 * the current message, each with its own integer code. The check-box listener type declared here
 * is also used by the other holders' Payload classes. The notify methods call the matching
 * listener with isIncoming true and do nothing if the payload or listener is null.
 */
package com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages;

import app.clicks.IncomingTextClickListener;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.stfalcon.chatkit.R;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.sample.common.data.model.Message;

public class CustomIncomingTextMessageViewHolder
        extends MessageHolders.IncomingTextMessageViewHolder<Message> {

    private final View onlineIndicator;

    public interface OnCheckBoxClickListener {
        void onCheckBoxClick(CheckBox checkBox, Message message, boolean isIncoming);
    }

    public interface OnMsgThreeDotsClickListener {
        void onMsgThreeDotsClick(ViewGroup view, Message message, boolean isIncoming);
    }

    public interface OnAvatarClickListener {
        void onAvatarClick(ImageView imageView, String text);
    }

    public static class Payload {
        public OnCheckBoxClickListener checkBoxClickListener;
        public OnMsgThreeDotsClickListener msgThreeDotsClickListener;
        public OnAvatarClickListener avatarClickListener;
    }

    public CustomIncomingTextMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);

        // Null if the layout has no onlineIndicator view, which onBind tolerates.
        onlineIndicator = itemView.findViewById(R.id.onlineIndicator);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);

        if (onlineIndicator != null) {
            boolean isOnline = message.getUser().isOnline();

            if (isOnline) {
                this.onlineIndicator.setBackgroundResource(R.drawable.shape_bubble_online);

            } else {
                this.onlineIndicator.setBackgroundResource(R.drawable.shape_bubble_offline);
            }
        }

        // Fails with ClassCastException for a payload of any other type; null is allowed.
        Payload payload = (Payload) this.payload;

        // Set on each bind so the listeners carry the message now shown rather than one from an
        // earlier bind of this recycled holder.
        this.userAvatar.setOnClickListener(new IncomingTextClickListener(payload, message, 1));
        this.bubble2.setOnClickListener(new IncomingTextClickListener(payload, message, 0));
        this.checkboxForDelete.setOnClickListener(new IncomingTextClickListener(payload, message, 2));
    }

    public static void notifyAvatarClick(Payload payload, Message message, View view) {
        if (payload != null) {
            OnAvatarClickListener clickListener =
                    payload.avatarClickListener;

            if (clickListener != null) {
                // Passes the sender's user id as the text; view must be an ImageView.
                clickListener.onAvatarClick((ImageView) view, message.getUser().getId());
            }
        }
    }

    public static void notifyThreeDotsClick(Payload payload, Message message, View view) {
        if (payload != null) {
            OnMsgThreeDotsClickListener clickListener =
                    payload.msgThreeDotsClickListener;

            if (clickListener != null) {
                // view must be a ViewGroup or the cast throws.
                clickListener.onMsgThreeDotsClick((ViewGroup) view, message, true);
            }
        }
    }

    public static void notifyCheckBoxClick(Payload payload, Message message, View view) {
        if (payload != null) {
            OnCheckBoxClickListener clickListener =
                    payload.checkBoxClickListener;

            if (clickListener != null) {
                clickListener.onCheckBoxClick((CheckBox) view, message, true);
            }
        }
    }
}
