package app.clicks;

import android.view.View;

import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages.CustomOutcomingTextMessageViewHolder;

/**
 * Forwards a click to a static handler of CustomOutcomingTextMessageViewHolder chosen by kind: 0
 * calls the check-box handler, any other value the three-dots handler.
 */
public final class OutcomingTextClickListener implements View.OnClickListener{

    public final CustomOutcomingTextMessageViewHolder.Payload payload;
    public final Message message;
    public final int kind;
    public OutcomingTextClickListener(CustomOutcomingTextMessageViewHolder.Payload payload, Message message, int id) {
        this.kind = id;


        this.payload=payload;
        this.message=message;
    }

    @Override
    public void onClick(View view) {
        switch (kind)
        {
            case 0:CustomOutcomingTextMessageViewHolder.notifyCheckBoxClick(payload, message, view);
                break;
            default:CustomOutcomingTextMessageViewHolder.notifyThreeDotsClick(payload, message, view);
                break;
        }



    }
}
