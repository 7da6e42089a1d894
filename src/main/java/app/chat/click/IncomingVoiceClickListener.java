/*
 * Forwards a click on an incoming voice message to the holder's static dispatcher chosen by the
 * action code given at construction. The captured payload and message are passed along with the
 * clicked view, and each branch returns right after its call.
 */
package app.chat.click;

import android.view.View;

import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.stfalcon.chatkit.sample.features.demo.custom.media.holders.CustomIncomingVoiceMessageViewHolder;

/**
 * 0 is the avatar, 1 the bubble, any other value the delete check box.
 */
public final class IncomingVoiceClickListener implements View.OnClickListener {
    public final int action;
    public final Message message;
    public final CustomIncomingVoiceMessageViewHolder.Payload payload;

    public IncomingVoiceClickListener(CustomIncomingVoiceMessageViewHolder.Payload payload, Message message, int action) {
        this.action = action;
        this.payload = payload;
        this.message = message;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // Case 1 calls dispatchThreeDotsClick, so that dispatcher is what receives the clicks
        // wired with this code. Because default catches everything else, a code such as 2 or -1
        // still reaches the check box handler.
        switch (this.action) {
            case 0:
                CustomIncomingVoiceMessageViewHolder.dispatchAvatarClick(this.payload, this.message, v);
                return;
            case 1:
                CustomIncomingVoiceMessageViewHolder.dispatchThreeDotsClick(this.payload, this.message, v);
                return;
            default:
                CustomIncomingVoiceMessageViewHolder.dispatchCheckBoxClick(this.payload, this.message, v);
                return;
        }
    }
}
