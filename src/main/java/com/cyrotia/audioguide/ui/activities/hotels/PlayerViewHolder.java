/*
 * Plain, mutable holder grouping the views of one media player with its playing flag and media
 * URL, so that its owner can reach them together. It has no logic, and its fields stay null or
 * false until assigned.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.ui.components.AspectRatioVideoView;
import com.cyrotia.audioguide.ui.components.AudioSeekBar;

public final class PlayerViewHolder {
    public FrameLayout container;
    public AspectRatioVideoView videoView;
    /** Shows the playback position (mm:ss). */
    public TextView timeLabel;
    public ImageButton playButton;
    public LinearLayout controlsLayout;
    public AudioSeekBar seekBar;
    public boolean playing;
    public String mediaUrl;
}
