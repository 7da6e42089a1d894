package alerts;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * The buttons of a dialog and the message each one sends when clicked; after any click the
 * handler gets message 1 with the payload, which dismisses the dialog.
 */
public final class DialogMessages {

    public Handler handler;
    public Object payload;
    public View positiveButton;
    public View negativeButton;
    public View neutralButton;
    public Message positiveMessage;
    public Message negativeMessage;
    public Message neutralMessage;
}
