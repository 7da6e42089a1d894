/*
 * Plain holder of one slide-show page's views and playback flags, with no behaviour of its own.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyrotia.audioguide.ui.components.AspectRatioVideoView;
import com.cyrotia.audioguide.ui.components.AudioSeekBar;

/**
 * One page of SlideShowChatActivity: the video, its controls and its playback state.
 */
public final class SlideShowViewHolder {
    public String mediaUrl;
    public AspectRatioVideoView videoView;
    public View frame;
    public View container;
    public AudioSeekBar seekBar;
    public TextView titleView;
    public TextView positionText;
    public ImageButton playButton;
    public MediaPlayer player;
    /**
     * Flags kept beside the player so callers can tell whether it is running and whether it has
     * been prepared.
     */
    public boolean playing;
    public boolean prepared;
}
