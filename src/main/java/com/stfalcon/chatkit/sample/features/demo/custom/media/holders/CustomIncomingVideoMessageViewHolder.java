/*
 * Binds an incoming video message row and routes taps on its avatar, bubble and delete checkbox to
 * optional callbacks held in a Payload object. Each onBind fills the duration and time labels,
 * then attaches new click listeners that carry the payload, the bound message and a code for each
 * view. The click listener class calls back into the static dispatch methods. These forward to
 * private handlers that do nothing when the payload or the matching callback is null. Incoming
 * rows always report isIncoming as true.
 */
package com.stfalcon.chatkit.sample.features.demo.custom.media.holders;

import app.chat.click.IncomingVideoClickListener;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.stfalcon.chatkit.R;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages.CustomIncomingTextMessageViewHolder;
import com.stfalcon.chatkit.sample.utils.FormatUtils;
import com.stfalcon.chatkit.utils.DateFormatter;

public class CustomIncomingVideoMessageViewHolder
        extends MessageHolders.IncomingVideoMessageViewHolder<Message> {

    private final TextView tvDuration;
    private final TextView tvTime;

    /**
     * The payload object is kept by the base holder and cast to Payload on every bind, so it must
     * be a Payload or null.
     */
    public CustomIncomingVideoMessageViewHolder(View itemView, Object payload) {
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


        // New listeners are built on every bind so that a recycled row reports the message it
        // shows now and not an earlier one. Codes 0, 1 and 2 tell the avatar, bubble and checkbox
        // apart.
        this.userAvatar.setOnClickListener(
                new IncomingVideoClickListener(payload, message, 0));

        this.bubble2.setOnClickListener(
                new IncomingVideoClickListener(payload, message, 1));

        this.checkboxForDelete.setOnClickListener(
                new IncomingVideoClickListener(payload, message, 2));
    }

    // Entry points used by the click listener class
    public static void dispatchAvatarClick(Payload payload, Message message, View v) {
        handleAvatarClick(payload, message, v);
    }

    public static void dispatchThreeDotsClick(Payload payload, Message message, View v) {
        handleThreeDotsClick(payload, message, v);
    }

    public static void dispatchCheckBoxClick(Payload payload, Message message, View v) {
        handleCheckBoxClick(payload, message, v);
    }

    /**
     * The clicked view must be an ImageView or the cast throws. The callback gets the id of the
     * message's user rather than the message itself.
     */
    private static void handleAvatarClick(Payload payload, Message message, View v) {
        if (payload != null && payload.avatarClickListener != null) {
            payload.avatarClickListener.onAvatarClick((ImageView) v, message.getUser().getId());
        }
    }

    /**
     * Does nothing without a payload or a callback. Otherwise the clicked view is cast to
     * ViewGroup, so it must be one.
     */
    private static void handleThreeDotsClick(Payload payload, Message message, View v) {
        if (payload != null && payload.msgThreeDotsClickListener != null) {
            payload.msgThreeDotsClickListener.onMsgThreeDotsClick((ViewGroup) v, message, true);
        }
    }

    private static void handleCheckBoxClick(Payload payload, Message message, View v) {
        if (payload != null && payload.checkBoxClickListener != null) {
            payload.checkBoxClickListener.onCheckBoxClick((CheckBox) v, message, true);
        }
    }


    /**
     * Holds the optional callbacks for a row. Any field left null turns the matching click into a
     * no-op.
     */
    public static class Payload {
        public OnAvatarClickListener avatarClickListener;
        public OnMsgThreeDotsClickListener msgThreeDotsClickListener;
        public CustomIncomingTextMessageViewHolder.OnCheckBoxClickListener checkBoxClickListener;
    }


    public interface OnAvatarClickListener {
        void onAvatarClick(ImageView avatar, String senderId);
    }

    public interface OnMsgThreeDotsClickListener {
        void onMsgThreeDotsClick(ViewGroup parent, Message message, boolean isIncoming);
    }

    public interface OnCheckBoxClickListener {
        void onCheckBoxClick(CheckBox checkBox, Message message, boolean isIncoming);
    }
}
