package app.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import app.playback.ImageAction;

import java.util.Iterator;
import java.util.List;

/**
 * Handler whose behaviour is fixed at construction by type; for types 0 and 1 the message's what
 * is ignored and only msg.obj is read.
 */
public final class PdfLoadHandler extends Handler {

    public final int type;

    public PdfLoadHandler(int type) {
        this.type = type;
    }
    /**
     * Messages run on the given looper's thread; the one-argument constructor binds to the looper
     * of the creating thread.
     */
    public PdfLoadHandler(final Looper looper, int type) {
        super(looper);
        this.type = type;
    }

    private void process(Message message){

    }

    @Override
    public final void handleMessage(Message msg) {
        // Type 0 completes and type 1 fails the ImageAction carried in msg.obj; any type other
        // than 0, 1 or 2 drops the message.
        switch(this.type) {
            case 0:
                ImageAction player = (ImageAction)msg.obj;
                player.complete();
                break;
            case 1:
                player = (ImageAction)msg.obj;
                player.error();
                break;
            case 2:
                // Only what codes 3 and 8 are accepted under type 2; any other code throws an
                // AssertionError.
                switch(msg.what) {
                    case 3: {
                        com.squareup.picasso.i_2 action = (com.squareup.picasso.i_2)msg.obj;
                        action.a.a(action.c.get());
                        break;
                    }
                    case 8:
                        Bitmap result;
                        Iterator hunters;
                        List batch = (List)msg.obj;
                        hunters = batch.iterator();
                        // The labelled outer loop exists only so the inner loop can leave both
                        // loops at once when the batch iterator is exhausted.
                        batchLoop:
                        while(true) {
                            while(true) {
                                if (!hunters.hasNext()) {
                                    break batchLoop;
                                }

                                com.squareup.picasso.b_2 hunter = (com.squareup.picasso.b_2)hunters.next();
                                final com.squareup.picasso.q_2 dispatcher = hunter.a;
                                dispatcher.getClass();
                                List actions = hunter.g;
                                // Batch entries with no actions are skipped.
                                if (!actions.isEmpty()) {
                                    result = hunter.i;
                                    com.squareup.picasso.p from = hunter.d();
                                    int n = actions.size();
                                    for(int i = 0; i < n; ++i) {
                                        final com.squareup.picasso.i_2 action = (com.squareup.picasso.i_2) actions.get(i);
                                        // Actions whose e flag is set get neither removal from
                                        // dispatcher.e nor an image.
                                        if (!action.e) {
                                            dispatcher.e.remove(action.c.get());
                                            if (result != null) {
                                                // A non-null result without a from value is an
                                                // assertion failure, not a silent skip.
                                                if (from == null) {
                                                    throw new AssertionError("LoadedFrom cannot be null.");
                                                }

                                                ImageView target = (ImageView) action.c.get();
                                                // When action.c yields no view, the action is still
                                                // removed from dispatcher.e but nothing is drawn.
                                                if (target != null) {
                                                    Context context = action.a.a;
                                                    int drawableFlag = com.squareup.picasso.r_2.e;
                                                    Drawable placeholder = target.getDrawable();
                                                    // The new drawable wraps the view's current drawable
                                                    // along with the result and from.
                                                    target.setImageDrawable(new com.squareup.picasso.r_2(context, (Drawable)placeholder, (Bitmap) result, from));
                                                }
                                            } else {
                                                ImageView target = (ImageView) action.c.get();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        throw new AssertionError("Unknown handler message received: " + msg.what);
                }
                break;
            default:
                break;
        }

    }
}
