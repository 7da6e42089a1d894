/*
 * Binds an incoming message with the image-message layout, tints an optional online dot and
 * forwards avatar taps through a Payload to an OnAvatarClickListener. onBind casts the
 * adapter-supplied payload to Payload and sets a ClickHandler on the avatar for the current
 * message. notifyAvatarClick ignores a null payload or listener and otherwise passes the sender's
 * user id.
 */
package com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages;

import app.clicks.ClickHandler;

import android.view.View;
import android.widget.ImageView;

import com.stfalcon.chatkit.R;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.sample.common.data.model.Message;

public class CustomIncomingPdfMessageViewHolder extends MessageHolders.IncomingImageMessageViewHolder<Message> {

    private final View onlineIndicator;

    public interface OnAvatarClickListener {
        void onAvatarClick(ImageView imageView, String text);
    }

    public static class Payload {
        public OnAvatarClickListener avatarClickListener;
    }

    public CustomIncomingPdfMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);

        // Null when the layout lacks onlineIndicator; onBind skips the tint then.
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

        // A payload of another type fails this cast; null passes through.
        Payload payload = (Payload) this.payload;

        this.userAvatar.setOnClickListener(new ClickHandler(0, payload, message));
    }

    public static void notifyAvatarClick(Payload payload, Message message, View view) {
        if (payload != null) {
            OnAvatarClickListener clickListener =
                    payload.avatarClickListener;

            if (clickListener != null) {
                // view must be an ImageView or the cast throws.
                clickListener.onAvatarClick((ImageView) view, message.getUser().getId());
            }
        }
    }
}
