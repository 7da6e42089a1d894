/*
 * When the positive button confirms the dialog, writes a fixed set of boolean and integer defaults
 * into the shared preferences and closes the settings screen. Any other button only gets the base
 * DialogPreference handling.
 */
package com.cyrotia.audioguide.ui.components;

import app.prefs.PreferenceStore;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.cyrotia.audioguide.ui.activities.SettingsActivity;

public class ResetDialogPreference extends DialogPreference {
 
	
	/**
	 * Used by onClick to close the host screen. It must be a SettingsActivity, or the cast there
	 * throws ClassCastException.
	 */
	public final Context context;
	
    public ResetDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
 
    
    
    

    @Override
    public final void onClick(DialogInterface dialog, int which) {
       
    	// Only the confirm button resets. A negative button or a dismiss goes straight to the base
    	// handler.
    	if(which == DialogInterface.BUTTON_POSITIVE)
        {
        	
			// set all to defaults and close the settings screen
        	SharedPreferences prefs = (SharedPreferences) PreferenceStore.instance.preferences;
        	// Each key gets its own editor and its own asynchronous apply, so the writes are
        	// queued one by one rather than committed as one batch.
        	prefs.edit().putBoolean("autoplay", false).apply();
        	prefs.edit().putBoolean("mute", false).apply();
        	prefs.edit().putBoolean("allow_dow_map", false).apply();
        	prefs.edit().putBoolean("repeat_poi_notification", false).apply();
        	prefs.edit().putBoolean("speech_always", true).apply();
        	prefs.edit().putBoolean("vibration", true).apply();
        	prefs.edit().putInt("audio_volume", 100).apply();
        	prefs.edit().putInt("notification_volume", 100).apply();
        	prefs.edit().putInt("engine_treshold_distance", 5).apply();
        	prefs.edit().putInt("engine_segment_endpoint_radius", 30).apply();
        	prefs.edit().putInt("engine_turn_notification_distance", 30).apply();
        	prefs.edit().putInt("engine_turn_notification_distance", 30).apply();
       	
        	((SettingsActivity)this.context).finish();
        }
      
        // Runs for every button, so the base DialogPreference still handles the click after any
        // reset.
        super.onClick(dialog, which);
    }
 
    
    
}
