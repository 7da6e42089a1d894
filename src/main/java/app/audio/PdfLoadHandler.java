/*
 * A Handler that passes finished ImageAction work to one of two outcomes, chosen by the type given
 * at construction. AudioFocusManager keeps a static instance of each type.
 */
package app.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.playback.ImageAction;


public final class PdfLoadHandler extends Handler {

    public final int type;

    /**
     * Without an explicit Looper, the Handler binds to the Looper of the thread that constructs
     * it.
     */
    public PdfLoadHandler(int type) {
        this.type = type;
    }
    /**
     * Use this form to run messages on a chosen thread's Looper.
     */
    public PdfLoadHandler(final Looper looper, int type) {
        super(looper);
        this.type = type;
    }

    private void process(Message message){

    }

    @Override
    public final void handleMessage(Message msg) {
        // Type 0 completes and type 1 fails the ImageAction carried in msg.obj; any other type
        // drops the message.
        switch(this.type) {
            case 0:
                ImageAction player = (ImageAction)msg.obj;
                player.complete();
                break;
            case 1:
                player = (ImageAction)msg.obj;
                player.error();
                break;
            default:
                break;
        }

    }
}
