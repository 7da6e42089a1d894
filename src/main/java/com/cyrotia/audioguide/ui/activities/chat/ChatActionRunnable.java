package com.cyrotia.audioguide.ui.activities.chat;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;

import crashlog.FileLogger;

/**
 * Runs on the main thread once a message's media is downloaded (and opened): hides the progress
 * bar and shows the file: a picture in the message's image view, a video in SlideShowChatActivity,
 * a voice note played at once. kind 0 comes from the room screen, 1 from the sender's history.
 */
public final class ChatActionRunnable implements Runnable {
    public final Activity activity;
    public final ProgressBar progressBar;
    public final String messageId;
    public final Activity host;
    public final String filePath;
    public final View container;
    public final String mediaId;
    public final int kind;

    public ChatActionRunnable(Activity activity, ProgressBar progressBar, String messageId, Activity host, String filePath, View container, String mediaId, int kind) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.messageId = messageId;
        this.host = host;
        this.filePath = filePath;
        this.container = container;
        this.mediaId = mediaId;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        try {
            if (filePath.endsWith(".mp4")) {
                Intent intent = new Intent(host, SlideShowChatActivity.class);
                intent.putExtra("videoUrl", filePath);
                host.startActivity(intent);
            } else if (filePath.endsWith(".jpg") || filePath.endsWith(".png")) {
                ImageView image = container == null ? null : container.findViewById(com.cyrotia.audioguide.R.id.image);
                if (image != null) {
                    image.setImageURI(android.net.Uri.fromFile(new File(filePath)));
                    image.setVisibility(View.VISIBLE);
                }
            } else {
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(filePath);
                player.setOnCompletionListener(MediaPlayer::release);
                player.prepare();
                player.start();
            }
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable("CustomHolderMessagesActivity", "Exception!!!", e);
        }
    }
}
