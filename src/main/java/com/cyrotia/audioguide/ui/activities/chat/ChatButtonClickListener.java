/*
 * A single click listener whose kind picks the action: 0 goes back from the chat session, 1
 * switches the local participant's camera, and any other kind dismisses a Dialog.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.view.View;

import android.app.Dialog;
import videocall.Participant;

import org.webrtc.CameraVideoCapturer;

public final class ChatButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    /**
     * The target type must match kind: ChatSessionActivity for 0 and 1, Dialog otherwise. A
     * mismatch makes onClick fail with a ClassCastException.
     */
    public ChatButtonClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                ((ChatSessionActivity) this.target).onBackPressed();
                return;
            }
            case 1: {
                Participant participant = ((ChatSessionActivity) this.target).sessionApi.localParticipant;
                if (participant != null) {
                    CameraVideoCapturer capturer = participant.videoCapturer;
                    if (capturer != null) {
                        // No completion handler is passed. Without a participant or capturer, the
                        // click does nothing.
                        capturer.switchCamera(null);
                    }
                }
                return;
            }
            default: {
                ((Dialog) this.target).dismiss();
                return;
            }
        }
    }
}
