package app.audio;

import android.os.Message;

public final class PlaybackController extends PlayerBase
{

    public PollRunnable helper;

    public final void setState(PlayerState state)
    {
        // Repeated states are dropped so listeners get one message per change.
        if (state == this.currentState)
        {
            return;
        }
        currentState = state;
        Message message = new Message();
        // No payload is sent; messageTarget must be a MultiTaskHandler or the cast throws.
        message.obj = null;
        ((MultiTaskHandler) messageTarget).sendMessage(message);
    }

}
