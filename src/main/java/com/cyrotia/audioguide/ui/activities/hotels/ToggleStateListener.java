/*
 * Switches a POI view holder between its audio player and its text-to-speech player when an event
 * arrives. Kind 0 expects an AudioStateEvent and shows the audio player with the audio icon. Any
 * other kind expects a PlayerStateEvent and shows the text-to-speech player with the microphone
 * icon. An event of the other type makes the cast throw ClassCastException.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import com.cyrotia.audioguide.R;

public final class ToggleStateListener implements events.EventListener {
   public final int toggleKind;
   public final HotelInfoPoiViewHolder host;

   public ToggleStateListener(HotelInfoPoiViewHolder host, int kind) {
      this.toggleKind = kind;
      this.host = host;
   }

   @Override
   public final void onEvent(events.Event2 event) {
      switch (this.toggleKind) {
      case 0:
         events.AudioStateEvent audioEvent = (events.AudioStateEvent)event;
         this.host.ttsPlayer.setVisibility(View.GONE);
         this.host.audioPlayer.setVisibility(View.VISIBLE);
         this.host.playButton.setImageResource(R.drawable.icon_audio);
         return;
      default:
         events.PlayerStateEvent playerEvent = (events.PlayerStateEvent)event;
         this.host.audioPlayer.setVisibility(View.GONE);
         this.host.ttsPlayer.setVisibility(View.VISIBLE);
         this.host.playButton.setImageResource(R.drawable.mic);
         return;
      }
   }
}
