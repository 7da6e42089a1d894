/*
 * Reacts to the call screen's toggle group. The audio button turns the speakerphone on or off with
 * a matching icon. The speaker button hides or shows the local video renderer, flips its mirroring
 * and toggles the local video track. Checked ids other than these two are ignored.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.media.AudioManager;
import android.view.View;

import com.cyrotia.audioguide.R;
import com.google.android.material.button.MaterialButtonToggleGroup;

import videocall.CallSession;
import videocall.LocalParticipant;

import org.webrtc.MediaStreamTrack;

public final class ToggleButtonCheckedListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final ChatSessionActivity activity;

    public ToggleButtonCheckedListener(ChatSessionActivity activity) {
        this.activity = activity;
    }

    @Override  // com.google.android.material.button.MaterialButtonToggleGroup$OnButtonCheckedListener
    public final void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        // Audio-only sessions check the speaker button from ChatSessionTask, which takes the
        // hide-video path below.
        ChatSessionActivity activity = this.activity;
        // Both states keep audio mode MODE_IN_COMMUNICATION; only the speakerphone routing and
        // the icon change.
        if (checkedId == R.id.audio_button) {
            if (isChecked) {
                activity.audioButton.setIcon(activity.getDrawable(R.drawable.ic_call_speaker_on));
                activity.audioManager.setSpeakerphoneOn(true);
                activity.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                return;
            }

            activity.audioButton.setIcon(activity.getDrawable(R.drawable.ic_call_speaker_off));
            activity.audioManager.setSpeakerphoneOn(false);
            activity.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            return;
        }
        if (checkedId == R.id.speaker_button) {
            if (isChecked) {
                activity.speakerButton.setIcon(activity.getDrawable(R.drawable.ic_call_video_off));
                // INVISIBLE, so the renderer keeps its layout space while hidden.
                activity.localRenderer.setVisibility(View.INVISIBLE);
            } else {
                activity.speakerButton.setIcon(activity.getDrawable(R.drawable.ic_call_video_on));
                activity.localRenderer.setVisibility(View.VISIBLE);
            }

            // The renderer takes the old mirror value and then the field is flipped, so mirroring
            // alternates on every event, checked or not. With mirrorLocal false, the renderer is
            // not mirrored and the field becomes true for the next event.
            activity.localRenderer.setMirror(activity.mirrorLocal);
            activity.mirrorLocal = !activity.mirrorLocal;
            CallSession session = activity.sessionApi;
            // When the session, participant or video track is null, only the icon, visibility and
            // mirroring change.
            if (session != null) {
                LocalParticipant participant = session.localParticipant;
                if (participant != null) {
                    MediaStreamTrack videoTrack = participant.videoTrack;
                    if (videoTrack != null) {
                        // The video track flips relative to its own current state rather than
                        // following isChecked.
                        videoTrack.setEnabled(!videoTrack.enabled());
                    }
                }
            }
        }
    }
}
