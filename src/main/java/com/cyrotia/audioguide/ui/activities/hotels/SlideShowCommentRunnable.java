/*
 * Runs one of two UI actions for a slideshow comment host: type 0 shows the RSS load error toast,
 * using the host's activity to look up the string, and any other type hides the host's controls.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;
import android.widget.RelativeLayout;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommentHost;

public final class SlideShowCommentRunnable implements Runnable {
    public final int actionType;
    public final CommentHost host;

    public SlideShowCommentRunnable(CommentHost host, int actionType) {
        this.actionType = actionType;
        this.host = host;
    }

    @Override
    public final void run() {
       switch (actionType) {
           case 0:
              AGActionBarActivity.showToast(((SlideShowCommentActivity)this.host.activity).getString(R.string.rss_load_error));
              break;

           default:

              // GONE also frees the controls' layout space; controls must be a RelativeLayout for
              // the cast, and a null controls is skipped.
              if (host.controls != null) {
                  ((RelativeLayout)this.host.controls).setVisibility(View.GONE);
              }
              break;
       }
    }
}
