package app.clicks;

import android.view.View;

import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages.CustomOutcomingImageMessageViewHolder;

/**
 * Forwards a click to a static handler of CustomOutcomingImageMessageViewHolder chosen by kind: 0
 * calls the three-dots handler, any other value the check-box handler.
 */
public final class OutcomingImageClickListener implements View.OnClickListener{

    public final CustomOutcomingImageMessageViewHolder.Payload payload;
    public final Message message;
    public final int kind;
    public OutcomingImageClickListener(CustomOutcomingImageMessageViewHolder.Payload payload, Message message, int id) {
        this.kind = id;
        this.payload=payload;
        this.message=message;
    }

    @Override
    public void onClick(View view) {
        switch (kind)
        {
            case 0:CustomOutcomingImageMessageViewHolder.notifyThreeDotsClick(payload, message, view);
                break;

            default:CustomOutcomingImageMessageViewHolder.notifyCheckBoxClick(payload, message, view);
                break;
        }

    }
}
