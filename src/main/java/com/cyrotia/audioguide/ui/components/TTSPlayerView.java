/*
 * A playback-controls view that inflates the TTS control layout and keeps two listeners registered
 * with shared singletons: playbackListener in PoiPlayer.instance.uiViews and ttsListener in
 * QueueHolder.instance.urls. The constructor registers both listeners. Detaching from the window
 * unregisters them, and reattaching registers them again without adding duplicates. On each
 * visibility change, the view caches QueueHolder.instance as its player. Whenever the view becomes
 * visible, it also hands playPauseListener to the seek bar.
 */
package com.cyrotia.audioguide.ui.components;

import app.audio.PlaybackQueue;
import app.audio.QueueHolder;

import guide.player.PoiPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.listeners.LayoutIndexHolder;
import app.listeners.TtsPlayerHolder;

import com.cyrotia.audioguide.R;
import com.cyrotia.utils.hotels.HotelCallbackAdapter;

import java.util.ArrayList;

public class TTSPlayerView extends LinearLayout
{
  public final HotelCallbackAdapter playPauseListener;
  public final LayoutIndexHolder playbackListener;
  public final TtsPlayerHolder ttsListener;
  public PlaybackQueue player;
  public AudioSeekBar seekBar;

  public TTSPlayerView( Context context, AttributeSet attrs )
  {
    super( context, attrs );
    this.playPauseListener = new HotelCallbackAdapter( this );
    this.playbackListener = new LayoutIndexHolder( this, 1 );
    this.ttsListener = new TtsPlayerHolder( this );

    LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    inflater.inflate( R.layout.tts_playback_controls, this );
    // In the layout editor, the view returns before looking up the seek bar or touching the
    // singletons, so seekBar stays null.
    if( isInEditMode() )
    {
      return;
    } else
    {
      this.seekBar = (AudioSeekBar)findViewById( R.id.audioSeekBar );
      PoiPlayer player = PoiPlayer.instance;

      // The shared list is created lazily by whichever view registers first.
      if( player.uiViews == null )
      {
        player.uiViews = new ArrayList();
      }
      player.uiViews.add( this.playbackListener );
      ArrayList holders = QueueHolder.instance.urls;

      if( !holders.contains( this.ttsListener ) )
      {
        holders.add( this.ttsListener );
      }
    }
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    if( !isInEditMode() )
    {
      PoiPlayer player = PoiPlayer.instance;
      if( player.uiViews == null )
      {
        player.uiViews = new ArrayList();
      }
      // The constructor has already registered this listener on the first attach, so this check
      // keeps it from being added twice. After a detach has removed it, the check lets it be added
      // again.
      if( !player.uiViews.contains( this.playbackListener ) )
      {
        player.uiViews.add( this.playbackListener );
      }
      ArrayList holders = QueueHolder.instance.urls;
      if( !holders.contains( this.ttsListener ) )
      {
        holders.add( this.ttsListener );
      }
    }
  }

  @Override
  protected void onDetachedFromWindow()
  {
    if( !isInEditMode() )
    {
      if( PoiPlayer.instance.uiViews != null )
      {
        PoiPlayer.instance.uiViews.remove( this.playbackListener );
      }
      // Removal happens before the superclass call, so the singletons stop referring to this view
      // before it finishes detaching.
      QueueHolder.instance.urls.remove( this.ttsListener );
    }
    super.onDetachedFromWindow();
  }

  @Override
  public final void onVisibilityChanged( View changedView, int visibility )
  {
    // The player is bound lazily on the first visibility change rather than in the constructor.
    if( this.player == null )
    {
      this.player = QueueHolder.instance;
    }

    // The listener is set again each time the view becomes visible.
    if( visibility == View.VISIBLE && this.seekBar != null )
    {
      this.seekBar.setOnPlayPauseListener( this.playPauseListener );
    }
    super.onVisibilityChanged( changedView, visibility );
  }
}
