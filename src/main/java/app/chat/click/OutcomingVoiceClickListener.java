/*
 * Forwards a click on an outgoing voice message to one of two static dispatchers on the holder,
 * chosen by the action code given at construction. There is no avatar case here, so code 0 reaches
 * the three-dots handler.
 */
package app.chat.click;

import android.view.View;

import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.stfalcon.chatkit.sample.features.demo.custom.media.holders.CustomOutcomingVoiceMessageViewHolder;

/**
 * Only 0 is special-cased. Any other action value is the delete check box.
 */
public final class OutcomingVoiceClickListener implements View.OnClickListener {
    public final int action;
    public final Message message;
    public final CustomOutcomingVoiceMessageViewHolder.Payload payload;

    public OutcomingVoiceClickListener(CustomOutcomingVoiceMessageViewHolder.Payload payload, Message message, int action) {
        this.action = action;
        this.payload = payload;
        this.message = message;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // The captured payload and message go to the dispatcher together with the clicked view,
        // and each branch returns right after its call.
        switch (this.action) {
            case 0:
                CustomOutcomingVoiceMessageViewHolder.dispatchThreeDotsClick(this.payload, this.message, v);
                return;
            default:
                CustomOutcomingVoiceMessageViewHolder.dispatchCheckBoxClick(this.payload, this.message, v);
                return;
        }
    }
}
