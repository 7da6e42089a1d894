/*
 * Holds the views of one chat message card and handles taps on it. A tap must pass two 2000 ms
 * throttles before anything happens: one kept in the shared MessagesAdapter and one in
 * MessagesHistoryActivity. The tag set during binding decides the action: "next" and "prev" page
 * the history through the activity, and any other tag is a message id looked up in the adapter's
 * map. A video opens in SlideShowChatActivity or is offered for download, a voice message toggles
 * playback through the activity's player and shared playing-URL state, and an image is shown in
 * the activity's full-screen view.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import crashlog.FileLogger;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import com.cyrotia.audioguide.ui.activities.DialogClickListener2;
import app.ui.dialog.DialogManagerHolder;
import app.monitor.AppState;

/**
 * Looks up every child view once at creation, so rebinding a recycled card only sets values. The
 * holder itself is the click listener that binding attaches to the card.
 */
public final class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final CardView        card;
    public final LinearLayout    contentLayout;
    public final LinearLayout    attachmentLayout;
    public final LinearLayout    videoLayout;
    public final LinearLayout    nextLayout;
    public final LinearLayout    prevLayout;
    public final LinearLayout    voiceLayout;
    public final TextView        voiceDurationText;
    public final TextView        videoDurationText;
    public final TextView        dateText;
    public final TextView        typeText;
    public final TextView        hotelText;
    public final TextView        bodyText;
    public final ImageView       imageView;
    public final View            separator;
    public final MessagesAdapter adapter;

    public MessageViewHolder(final MessagesAdapter adapter, final View inflatedLayout) {
        super(inflatedLayout);
        this.adapter = adapter;
        this.card = inflatedLayout.findViewById(R.id.card);
        this.contentLayout = inflatedLayout.findViewById(R.id.contentLayout);
        this.dateText = inflatedLayout.findViewById(R.id.dateText);
        this.voiceDurationText = inflatedLayout.findViewById(R.id.voiceDurationText);
        this.videoDurationText = inflatedLayout.findViewById(R.id.videoDurationText);
        this.typeText = inflatedLayout.findViewById(R.id.typeText);
        this.hotelText = inflatedLayout.findViewById(R.id.hotelText);
        this.separator = inflatedLayout.findViewById(R.id.separator);
        this.bodyText = inflatedLayout.findViewById(R.id.bodyText);
        this.attachmentLayout = inflatedLayout.findViewById(R.id.attachmentLayout);
        this.voiceLayout = inflatedLayout.findViewById(R.id.voiceLayout);
        this.videoLayout = inflatedLayout.findViewById(R.id.videoLayout);
        this.imageView = inflatedLayout.findViewById(R.id.imageView);
        this.prevLayout = inflatedLayout.findViewById(R.id.prevLayout);
        this.nextLayout = inflatedLayout.findViewById(R.id.nextLayout);
    }

    @Override
    public void onClick(final View v) {
        // A view without a tag carries no message id or paging action, so the tap is ignored.
        if ((v == null) || (v.getTag() == null)) {
            return;
        }
        final long currentTime = System.currentTimeMillis();
        // The window is shared by every card through the adapter and starts at the last accepted
        // tap. With a tap accepted at 10000 ms, a tap at 11500 ms is dropped and does not move the
        // window, while one at 12000 ms passes.
        if (currentTime - this.adapter.lastClickTime < 2000L) {
            return;
        }
        this.adapter.lastClickTime = currentTime;

        final MessagesHistoryActivity activity = this.adapter.historyActivity;
        // These sentinel ids come from the paging rows the adapter binds. 2 is passed for "next"
        // and 1 for "prev", and the return keeps the message lookup below from running.
        if (v.getTag().equals("next")) {
            activity.loadMessages(2);
            return;
        }

        if (v.getTag().equals("prev")) {
            activity.loadMessages(1);
            return;
        }
        // Any other tag is the message id stored on the card during binding.
        final ChatMessage chatMessage = (ChatMessage) this.adapter.messagesById.get(v.getTag().toString());

        // The activity keeps its own throttle for opening media
        final long clickTime = System.currentTimeMillis();
        final long lastOpenTime = activity.lastMessageClickTime;
        // A stored time of 0 means nothing has been opened yet, so that tap passes. Otherwise,
        // taps closer than 2000 ms to the last open are dropped.
        if (clickTime - lastOpenTime < 2000L && lastOpenTime != 0L) {
            return;
        }
        activity.lastMessageClickTime = clickTime;

        final String id = chatMessage.getId();
        // The checks run in a fixed order. A local file plays at once; with no network the user is
        // told they are offline. A sibling file with a trailing underscore counts as a download in
        // progress. Only after all these, and only if the message has an attachment, is the
        // confirm dialog offered.
        if (chatMessage.getVideoUrl() != null) {
            try {
                final String videoUrl = chatMessage.getVideoUrl();
                if (new File(videoUrl).exists()) {
                    final Intent intent = new Intent(activity, SlideShowChatActivity.class);
                    intent.putExtra("videoUrl", videoUrl);
                    activity.startActivity(intent);
                } else if (!AppState.isNetworkAvailable()) {
                    AGActionBarActivity.showToast(activity.getString(R.string.offline));
                } else if (new File(videoUrl + "_").exists()) {
                    AGActionBarActivity.showToast(activity.getString(R.string.chat_media_download_running));
                } else if (chatMessage.attachment != null) {
                    final String title = activity.getString(R.string.chat_video_download_title);
                    final String message = activity.getString(R.string.chat_video_download_message);
                    final String yes = activity.getString(android.R.string.yes);
                    final String cancel = activity.getString(android.R.string.cancel);
                    // Media type 0 makes the listener download the file as video once the user
                    // says yes.
                    final MediaDialogClickListener listener = new MediaDialogClickListener(activity, chatMessage, v, videoUrl, id, 0);
                    final Dialog dialog = DialogManagerHolder.instance.createTwoButtonDialog(activity, title, message, yes, cancel, listener, new DialogClickListener2(14), R.layout.ag_dialog_buttons);
                    // A touch outside the dialog does not dismiss it.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            } catch (final Exception e) {
                // Any failure in the video branch ends in a generic load-error toast and a log
                // entry instead of a crash.
                AGActionBarActivity.showToast(activity.getResources().getString(R.string.rss_load_error));
                FileLogger.logErrorWithThrowable("MessagesHistoryActivity", "Exception!!!", e);
            }
        }

        // This is a separate check, not an else branch, so a message carrying both a video and a
        // voice URL runs both.
        if (chatMessage.getVoiceUrl() != null) {
            try {
                final String voiceUrl = chatMessage.getVoiceUrl();
                // The reference holds a PlayingUrlHolder whose url names the voice message being
                // played, or null when none is.
                final AtomicReference playingUrl = activity.playbackState;
                // Another voice message is already playing
                if (((PlayingUrlHolder) playingUrl.get()).url != null && !voiceUrl.equals(((PlayingUrlHolder) playingUrl.get()).url)) {
                    AGActionBarActivity.showToast(activity.getString(R.string.chat_voice_already_playing));
                    return;
                }
                if (new File(voiceUrl).exists()) {
                    // findPlayButton searches the tapped card for its play button and leaves it in
                    // activity.playButton. When none is found, the tap does nothing.
                    activity.findPlayButton((ViewGroup) v);
                    if (activity.playButton != null) {
                        final String senderId = MessagesHistoryActivity.chatDb.getSenderIdByMessageId(chatMessage.getId());
                        // Tapping the message that is already playing toggles it off: the button
                        // is reset for the sender and the player is stopped, without restarting.
                        if (((PlayingUrlHolder) playingUrl.get()).url != null && voiceUrl.equals(((PlayingUrlHolder) playingUrl.get()).url)) {
                            activity.updatePlayButton(activity.playButton, senderId);
                            activity.mediaPlayer.stop();
                            return;
                        }
                        // Otherwise playback of this file starts, tied to the same button and
                        // sender id.
                        activity.startPlayback(voiceUrl, activity.playButton, senderId);
                    }
                } else if (!AppState.isNetworkAvailable()) {
                    AGActionBarActivity.showToast(activity.getString(R.string.offline));
                } else if (new File(voiceUrl + "_").exists()) {
                    AGActionBarActivity.showToast(activity.getString(R.string.chat_media_download_running));
                } else if (chatMessage.attachment != null) {
                    final String title = activity.getString(R.string.chat_audio_download_title);
                    final String message = activity.getString(R.string.chat_audio_download_message);
                    final String yes = activity.getString(android.R.string.yes);
                    final String cancel = activity.getString(android.R.string.cancel);
                    // Media type 1 makes the listener download the file as audio.
                    final MediaDialogClickListener listener = new MediaDialogClickListener(activity, chatMessage, v, voiceUrl, id, 1);
                    final Dialog dialog = DialogManagerHolder.instance.createTwoButtonDialog(activity, title, message, yes, cancel, listener, new DialogClickListener2(15), R.layout.ag_dialog_buttons);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            } catch (final Exception e) {
                AGActionBarActivity.showToast(activity.getResources().getString(R.string.rss_load_error));
                FileLogger.logErrorWithThrowable("MessagesHistoryActivity", "Exception!!!", e);
            }
        }

        // Images need no download prompt. Glide loads the URL straight into the activity's
        // full-screen view, and shownImageUrl records what is shown. On failure the view is hidden
        // and the URL cleared, so the two stay in step.
        if (chatMessage.getImageUrl() != null) {
            try {
                final String imageUrl = chatMessage.getImageUrl();
                Glide.with(activity).load(imageUrl).into(activity.fullImageView);
                activity.fullImageView.setVisibility(View.VISIBLE);
                activity.shownImageUrl = imageUrl;
            } catch (final Exception e) {
                AGActionBarActivity.showToast(activity.getResources().getString(R.string.rss_load_error));
                FileLogger.logErrorWithThrowable("MessagesHistoryActivity", "Exception!!!", e);
                activity.fullImageView.setVisibility(View.GONE);
                activity.shownImageUrl = null;
            }
        }
    }

}
