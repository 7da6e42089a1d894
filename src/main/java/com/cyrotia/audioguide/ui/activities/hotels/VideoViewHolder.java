/*
 * Holds the views and media state of one video page as plain public fields with no logic of its
 * own. The comment slideshow's animation listener reads playButton from the current page's holder
 * to switch its icon between play and replay.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.rtoshiro.view.video.FullscreenVideoLayout;
import com.cyrotia.audioguide.ui.components.AspectRatioVideoView;
import com.cyrotia.audioguide.ui.components.AudioSeekBar;

public final class VideoViewHolder {
   public FullscreenVideoLayout videoLayout;
   public String mediaTitle;
   public String mediaUrl;
   public String localPath;
   public AspectRatioVideoView videoView;
   public boolean completed;
   public ImageView thumbnail;
   public ImageButton playButton;
   public FrameLayout container;
   public LinearLayout controls;
   public AudioSeekBar seekBar;
   public TextView timeText;
}
