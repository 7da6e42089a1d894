package app.clicks;

import android.view.View;

import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages.CustomIncomingTextMessageViewHolder;

/**
 * Forwards a click to a static handler of CustomIncomingTextMessageViewHolder chosen by kind: 0
 * calls the three-dots handler, 1 the avatar handler, any other value the check-box handler.
 */
public final class IncomingTextClickListener implements View.OnClickListener {

    public final CustomIncomingTextMessageViewHolder.Payload payload;
    public final Message message;
    public final int kind;
    public IncomingTextClickListener(CustomIncomingTextMessageViewHolder.Payload payload, Message message, int id) {
        this.kind = id;
        this.payload=payload;
        this.message=message;
    }

    @Override
    public void onClick(View view) {
        switch (kind)
        {
            case 0:CustomIncomingTextMessageViewHolder.notifyThreeDotsClick(payload, message, view);
                break;
            case 1:CustomIncomingTextMessageViewHolder.notifyAvatarClick(payload, message, view);
                break;
            default:CustomIncomingTextMessageViewHolder.notifyCheckBoxClick(payload, message, view);
                break;
        }


    }
}
