/*
 * Runs one of three steps of a chat session on the activity, chosen by kind. Kind 0 finishes call
 * setup, kind 1 reports a failed connection and leaves, and any other kind schedules kind 0 after
 * 250 ms.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.os.Handler;
import android.widget.Toast;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.openvidu.models.SessionInviteRequest;

public final class ChatSessionTask implements Runnable {
    public final int kind;
    public final ChatSessionActivity activity;

    public ChatSessionTask(ChatSessionActivity activity, int kind) {
        super();
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Checking the speaker button in audio-only mode fires
                // ToggleButtonCheckedListener, which hides the local video and toggles its track.
                if (this.activity.onlyAudio) {
                    this.activity.modeToggleGroup.check(R.id.speaker_button);
                }

                String chatUserId = this.activity.chatUserId;
                // An invite is sent only while no remote participant has joined.
                if (this.activity.sessionApi.remoteParticipant == null) {
                    SessionInviteRequest request = new SessionInviteRequest(chatUserId);
                    this.activity.executeTask(new ChatSessionActivity.SendInviteRequest(), request, "SEND_INVITE");
                }

                this.activity.hangUpButton.setCheckable(true);
                return;
            }
            case 1: {
                Toast.makeText(this.activity, "Error connecting to " + this.activity.openViduUrl, Toast.LENGTH_LONG).show();
                this.activity.onBackPressed();
                return;
            }
            default: {
                // new Handler() binds to the current thread's Looper, so this kind must run on a
                // thread that has one.
                new Handler().postDelayed(new ChatSessionTask(activity, 0), 250L);
                return;
            }
        }
    }
}
