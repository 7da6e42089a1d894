/*
 * Binds an incoming image message, tints an optional online dot and routes taps to listeners held
 * in a Payload object. The adapter passes the payload into the constructor. Each onBind casts it
 * to this class's Payload and gives the avatar, bubble2 and delete checkbox their own
 * PayloadClickListener, built from the payload, the message and an integer code. The static notify
 * methods forward a tap to the matching Payload listener and do nothing when the payload or that
 * listener is null.
 */
package com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages;

import app.clicks.PayloadClickListener;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.stfalcon.chatkit.R;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.sample.common.data.model.Message;

public class CustomIncomingImageMessageViewHolder extends MessageHolders.IncomingImageMessageViewHolder<Message> {

    private final View onlineIndicator;

    public interface OnCheckBoxClickListener {
        void onCheckBoxClick(CheckBox checkBox, Message message, boolean isIncoming);
    }

    public interface OnAvatarClickListener {
        void onAvatarClick(ImageView imageView, String text);
    }

    public interface OnMsgThreeDotsClickListener {
        void onMsgThreeDotsClick(ViewGroup view, Message message, boolean isIncoming);
    }

    public static class Payload {
        public CustomIncomingTextMessageViewHolder.OnCheckBoxClickListener checkBoxClickListener;
        public OnMsgThreeDotsClickListener msgThreeDotsClickListener;
        public OnAvatarClickListener avatarClickListener;
    }

    public CustomIncomingImageMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);

        // May be null when the layout has no onlineIndicator view; onBind checks for that.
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

        // A payload of another type throws ClassCastException here; a null payload passes and is
        // handled by the notify methods.
        Payload payload = (Payload) this.payload;

        // Set on every bind so each listener holds the message now shown, not the one a recycled
        // holder showed before.
        this.userAvatar.setOnClickListener(new PayloadClickListener(payload, message, 2));
        this.bubble2.setOnClickListener(new PayloadClickListener(payload, message, 0));
        this.checkboxForDelete.setOnClickListener(new PayloadClickListener(payload, message, 1));
    }

    public static void notifyAvatarClick(Payload payload, Message message, View view) {
        if (payload != null) {
            OnAvatarClickListener clickListener =
                    payload.avatarClickListener;

            if (clickListener != null) {
                // The avatar listener gets the sender's user id as its text argument; view must be
                // an ImageView or the cast throws.
                clickListener.onAvatarClick((ImageView) view, message.getUser().getId());
            }
        }
    }

    public static void notifyThreeDotsClick(Payload payload, Message message, View view) {
        if (payload != null) {
            OnMsgThreeDotsClickListener clickListener =
                    payload.msgThreeDotsClickListener;

            if (clickListener != null) {
                // Reports isIncoming as true; view must be a ViewGroup or the cast throws.
                clickListener.onMsgThreeDotsClick((ViewGroup) view, message, true);
            }
        }
    }

    public static void notifyCheckBoxClick(Payload payload, Message message, View view) {
        if (payload != null) {
            CustomIncomingTextMessageViewHolder.OnCheckBoxClickListener clickListener =
                    payload.checkBoxClickListener;

            if (clickListener != null) {
                // Reports isIncoming as true; view must be a CheckBox.
                clickListener.onCheckBoxClick((CheckBox) view, message, true);
            }
        }
    }
}
