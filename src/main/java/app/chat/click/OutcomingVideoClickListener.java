/*
 * Forwards a click on an outgoing video message to one of two static dispatchers on the holder,
 * chosen by the action code fixed at construction. There is no avatar case here, so code 0 reaches
 * the three-dots handler rather than the avatar.
 */
package app.chat.click;

import android.view.View;

import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.stfalcon.chatkit.sample.features.demo.custom.media.holders.CustomOutcomingVideoMessageViewHolder;

/**
 * Only 0 is special-cased. Any other action value, not just 1, is the delete check box.
 */
public final class OutcomingVideoClickListener implements View.OnClickListener {
    public final int action;
    public final Message message;
    public final CustomOutcomingVideoMessageViewHolder.Payload payload;

    public OutcomingVideoClickListener(CustomOutcomingVideoMessageViewHolder.Payload payload, Message message, int action) {
        this.action = action;
        this.payload = payload;
        this.message = message;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // The captured payload and message are passed unchanged together with the clicked view,
        // and each branch returns right after its one call.
        switch (this.action) {
            case 0:
                CustomOutcomingVideoMessageViewHolder.dispatchThreeDotsClick(this.payload, this.message, v);
                return;
            default:
                CustomOutcomingVideoMessageViewHolder.dispatchCheckBoxClick(this.payload, this.message, v);
                return;
        }
    }
}
