/*
 * MediaPlayer completion callback that restores the play control for a finished clip, dispatching
 * on type to one of two activity classes.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.media.MediaPlayer;
import android.widget.ImageView;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Listener for playback completion.
 */
public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final ChatCommonParentActivity activity;
    public final ImageView imageView;
    public final String path;
    public final int type;

    public PlaybackCompletionListener(ChatCommonParentActivity activity, ImageView imageView, String path, int type) {
        this.type = type;
        this.activity = activity;
        this.imageView = imageView;
        this.path = path;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Type 0 expects a CustomHolderMessagesActivity and calls resetPlayButton; any other type
        // expects a MessagesHistoryActivity and calls updatePlayButton; a mismatched activity
        // throws ClassCastException when playback completes.
        switch (type) {
            case 0:
                String tag = CustomHolderMessagesActivity.TAG;
                ((CustomHolderMessagesActivity) activity).resetPlayButton(imageView, path);
                break;
            default:
                AtomicInteger atomicInteger = MessagesHistoryActivity.loadCounter;
                ((MessagesHistoryActivity) activity).updatePlayButton(imageView, path);
                break;
        }
    }
}
