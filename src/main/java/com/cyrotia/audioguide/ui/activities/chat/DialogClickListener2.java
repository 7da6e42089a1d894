/*
 * Packs the arguments of a media click so they can run later as a Runnable, then forwards them
 * unchanged to one of two static click handlers. The mode chosen at construction picks the
 * handler: mode 0 goes to CustomHolderMessagesActivity.handleMediaClick, and every other value
 * goes to MessagesHistoryActivity.onMediaClick.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public final class DialogClickListener2 implements Runnable {
    public final int mode;
    public final ChatCommonParentActivity activity;
    public final ProgressBar progressBar;
    public final String firstText;
    public final ChatCommonParentActivity secondActivity;
    public final String secondText;
    public final View view;
    public final String thirdText;

    public DialogClickListener2(ChatCommonParentActivity activity, ProgressBar progressBar,
    String firstText, ChatCommonParentActivity secondActivity, String secondText, View view, String thirdText, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.progressBar = progressBar;
        this.firstText = firstText;
        this.secondActivity = secondActivity;
        this.secondText = secondText;
        this.view = view;
        this.thirdText = thirdText;
    }


    @Override
    public final void run() {
        // Both branches cast the stored activities, so the objects passed in must match the
        // branch. A mismatch fails with ClassCastException when run is called, not when the task
        // is built.
        switch (mode) {
            case 0: {
                CustomHolderMessagesActivity customHolderMessagesActivity = (CustomHolderMessagesActivity) activity;
                CustomHolderMessagesActivity customHolderMessagesActivity2 = (CustomHolderMessagesActivity) secondActivity;
                // The view is cast to ViewGroup only in this branch; the other handler takes a
                // plain View.
                CustomHolderMessagesActivity.handleMediaClick(customHolderMessagesActivity, progressBar, firstText, customHolderMessagesActivity2, secondText,  (ViewGroup) view, thirdText);
                return;
            }
            default: {
                MessagesHistoryActivity messagesHistoryActivity = (MessagesHistoryActivity) secondActivity;
                MessagesHistoryActivity.onMediaClick((MessagesHistoryActivity) activity, progressBar, firstText, messagesHistoryActivity, secondText, view, thirdText);
                return;
            }
        }
    }
}
