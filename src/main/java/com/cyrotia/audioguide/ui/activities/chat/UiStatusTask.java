/*
 * Applies one change to the processing indicator of CustomHolderMessagesActivity, picked by the
 * mode given at construction. It is posted to the UI thread, as FileUploadTask does with
 * runOnUiThread. Modes 0, 1, 4, 5 and any value above 7 or below 0 show processingView and set
 * processingText to the processing message. Modes 2 and 6 hide the view, and modes 3 and 7 show
 * the conversion-exception toast. Callers pair a show mode with a hide mode around long work, for
 * example 5 before and 6 after in FileUploadTask mode 0.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.view.View;

import com.cyrotia.audioguide.R;

public final class UiStatusTask implements Runnable {
    public final int mode;
    public final CustomHolderMessagesActivity activity;

    public UiStatusTask(CustomHolderMessagesActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                CustomHolderMessagesActivity customHolderMessagesActivity = activity;
                // Only processingView is checked for null. processingText is then used without a
                // check, so a non-null processingView with a null processingText would throw here.
                View view = customHolderMessagesActivity.processingView;
                if (view != null) {
                    // invalidate requests a redraw of each changed view. These calls must run on
                    // the UI thread, as all Android view updates must.
                    view.setVisibility(View.VISIBLE);
                    customHolderMessagesActivity.processingView.invalidate();
                    customHolderMessagesActivity.processingText.setText(customHolderMessagesActivity.getResources().getString(R.string.message_file_processing));
                    customHolderMessagesActivity.processingText.invalidate();
                    return;
                }
                // With no processing view bound, the task does nothing.
                return;
            }
            case 1: {
                CustomHolderMessagesActivity customHolderMessagesActivity2 = activity;
                View view2 = customHolderMessagesActivity2.processingView;
                if (view2 != null) {
                    view2.setVisibility(View.VISIBLE);
                    customHolderMessagesActivity2.processingView.invalidate();
                    customHolderMessagesActivity2.processingText.setText(customHolderMessagesActivity2.getResources().getString(R.string.message_file_processing));
                    customHolderMessagesActivity2.processingText.invalidate();
                    return;
                }
                return;
            }
            case 2: {
                CustomHolderMessagesActivity customHolderMessagesActivity3 = activity;
                View view3 = customHolderMessagesActivity3.processingView;
                if (view3 != null) {
                    // GONE, not INVISIBLE, so the indicator also gives up its layout space.
                    view3.setVisibility(View.GONE);
                    customHolderMessagesActivity3.processingView.invalidate();
                    return;
                }
                return;
            }
            case 3:
                // This branch touches no view, only the activity as context and a string resource
                // id, so it has no null check.
                androidx.recyclerview.widget.ViewHelpers.showToast(activity, R.string.message_file_convertion_exception);
                return;
            case 4: {
                CustomHolderMessagesActivity customHolderMessagesActivity4 = activity;
                View view4 = customHolderMessagesActivity4.processingView;
                if (view4 != null) {
                    view4.setVisibility(View.VISIBLE);
                    customHolderMessagesActivity4.processingView.invalidate();
                    customHolderMessagesActivity4.processingText.setText(customHolderMessagesActivity4.getResources().getString(R.string.message_file_processing));
                    customHolderMessagesActivity4.processingText.invalidate();
                    return;
                }
                return;
            }
            case 5: {
                CustomHolderMessagesActivity customHolderMessagesActivity5 = activity;
                View view5 = customHolderMessagesActivity5.processingView;
                if (view5 != null) {
                    view5.setVisibility(View.VISIBLE);
                    customHolderMessagesActivity5.processingView.invalidate();
                    customHolderMessagesActivity5.processingText.setText(customHolderMessagesActivity5.getResources().getString(R.string.message_file_processing));
                    customHolderMessagesActivity5.processingText.invalidate();
                    return;
                }
                return;
            }
            case 6: {
                CustomHolderMessagesActivity customHolderMessagesActivity6 = activity;
                View view6 = customHolderMessagesActivity6.processingView;
                if (view6 != null) {
                    // Mode 6 is the hide step that FileUploadTask mode 0 posts in its finally
                    // block.
                    view6.setVisibility(View.GONE);
                    customHolderMessagesActivity6.processingView.invalidate();
                    return;
                }
                return;
            }
            case 7:
                // Same toast as mode 3. FileUploadTask mode 0 posts this one when onVideoConverted
                // throws.
                androidx.recyclerview.widget.ViewHelpers.showToast(activity, R.string.message_file_convertion_exception);
                return;
            default: {
                // Any mode not listed, including negative values, falls here and behaves like the
                // show modes.
                CustomHolderMessagesActivity customHolderMessagesActivity7 = activity;
                View view7 = customHolderMessagesActivity7.processingView;
                if (view7 != null) {
                    view7.setVisibility(View.VISIBLE);
                    customHolderMessagesActivity7.processingView.invalidate();
                    customHolderMessagesActivity7.processingText.setText(customHolderMessagesActivity7.getResources().getString(R.string.message_file_processing));
                    customHolderMessagesActivity7.processingText.invalidate();
                    return;
                }
                return;
            }
        }
    }
}
