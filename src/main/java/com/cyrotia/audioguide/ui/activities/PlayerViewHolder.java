/*
 * Plain holder for the views of one media player entry plus its playing flag and media URL. It has
 * no behaviour: callers fill and read the public fields directly, so nothing here keeps playing in
 * step with the views.
 */
package com.cyrotia.audioguide.ui.activities;

import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.ui.components.AspectRatioVideoView;
import com.cyrotia.audioguide.ui.components.AudioSeekBar;

public final class PlayerViewHolder {

    public FrameLayout container;
    public LinearLayout infoLayout;
    public ImageView coverImage;
    public TextView titleView;
    public AudioSeekBar seekBar;
    /** Play position of a video slide as text, next to the seek bar. */
    public TextView positionText;
    public ImageButton playButton;
    public boolean playing;
    public String mediaUrl;
    public AspectRatioVideoView videoView;

}
