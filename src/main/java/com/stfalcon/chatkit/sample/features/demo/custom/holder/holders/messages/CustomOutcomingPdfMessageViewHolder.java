/*
 * Binds an outgoing message with the image-message layout and hands the image loader the same
 * (100, 100) pair for every message; unlike the other message holders, it sets no click listeners.
 */
package com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages;

import android.util.Pair;
import android.view.View;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.sample.common.data.model.Message;

public class CustomOutcomingPdfMessageViewHolder extends MessageHolders.OutcomingImageMessageViewHolder<Message> {

    public CustomOutcomingPdfMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    // Image Stuff
    @Override
    public Object getPayloadForImageLoader(Message message) {
        final int dim = 100;
        return new Pair<>(dim, dim);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);

        time.setText(time.getText());
    }
}
