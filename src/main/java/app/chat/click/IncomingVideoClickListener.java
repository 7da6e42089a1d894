/*
 * Forwards a click on an incoming video message to one of three static dispatchers on the holder.
 * The action code fixed at construction picks the dispatcher, and the captured payload and message
 * are passed along, so each view gets its own instance.
 */
package app.chat.click;

import android.view.View;

import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.stfalcon.chatkit.sample.features.demo.custom.media.holders.CustomIncomingVideoMessageViewHolder;

public final class IncomingVideoClickListener implements View.OnClickListener {
    public final int action;
    public final Message message;
    public final CustomIncomingVideoMessageViewHolder.Payload payload;

    public IncomingVideoClickListener(CustomIncomingVideoMessageViewHolder.Payload payload, Message message, int action) {
        this.action = action;
        this.payload = payload;
        this.message = message;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // 0 goes to the avatar handler, 1 to the three-dots handler, and every other value to the
        // check box handler; each branch returns right after its single call.
        switch (this.action) {
            case 0:
                CustomIncomingVideoMessageViewHolder.dispatchAvatarClick(this.payload, this.message, v);
                return;
            case 1:
                CustomIncomingVideoMessageViewHolder.dispatchThreeDotsClick(this.payload, this.message, v);
                return;
            default:
                CustomIncomingVideoMessageViewHolder.dispatchCheckBoxClick(this.payload, this.message, v);
                return;
        }
    }
}
