package app.clicks;

import android.view.View;

import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages.CustomIncomingImageMessageViewHolder;

/**
 * Forwards a click to a static handler of CustomIncomingImageMessageViewHolder chosen by kind: 0
 * calls the three-dots handler, 1 the check-box handler, any other value the avatar handler.
 */
public final class PayloadClickListener implements View.OnClickListener{

    public final CustomIncomingImageMessageViewHolder.Payload payload;
    public final Message message;
    public final int kind;
    public PayloadClickListener(CustomIncomingImageMessageViewHolder.Payload payload, Message message, int id) {
        this.kind = id;
        this.payload=payload;
        this.message=message;
    }

    @Override
    public void onClick(View view) {
        switch (kind)
        {
            case 0:CustomIncomingImageMessageViewHolder.notifyThreeDotsClick(payload, message, view);
                break;
            case 1:CustomIncomingImageMessageViewHolder.notifyCheckBoxClick(payload, message, view);
                break;
            default:CustomIncomingImageMessageViewHolder.notifyAvatarClick(payload, message, view);
                break;
        }
    }
}
