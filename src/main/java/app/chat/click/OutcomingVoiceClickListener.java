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

    /**
     * Arguments are taken as payload, message, then action.
     */
    public OutcomingVoiceClickListener(CustomOutcomingVoiceMessageViewHolder.Payload payload, Message message, int action) {
        this.action = action;
        this.payload = payload;
        this.message = message;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                Message message = this.message;
                CustomOutcomingVoiceMessageViewHolder.Payload payload = this.payload;
                CustomOutcomingVoiceMessageViewHolder.dispatchThreeDotsClick(payload, message, v);
                return;
            default:
                Message message2 = this.message;
                CustomOutcomingVoiceMessageViewHolder.Payload payload2 = this.payload;
                CustomOutcomingVoiceMessageViewHolder.dispatchCheckBoxClick(payload2, message2, v);
                return;
        }
    }
}
