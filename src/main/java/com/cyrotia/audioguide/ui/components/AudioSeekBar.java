/*
 * Seek bar whose setOnSeekBarChangeListener override only stores the given listener. A
 * SeekBarListener built in the constructor is the one registered with the platform. touchIndent
 * holds a 15-pixel margin converted to progress units and is recomputed whenever the width or the
 * maximum changes.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import app.listeners.SeekBarListener;
import app.listeners.SeekControl;

public class AudioSeekBar extends SeekBar
{

    public SeekBar.OnSeekBarChangeListener seekChangeListener;
    public SeekControl playPauseListener;

    public int pendingProgress = 0;

    public boolean touching;

    public int touchIndent = 0;

    public boolean ready;

    public int getTouchIndent() {
        return touchIndent;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: with max 200000 and width 1000 px, 30*200000/2000 = 3000 units, which is 15 px
        // of bar. A width of 0 gives 0.
        touchIndent = getWidth() > 0? 30 * getMax() / (2 * getWidth()):0; // 15px indent, in progress units
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    public AudioSeekBar(Context context, AttributeSet attrs){
        super(context, attrs);
        setMax(100);
        setProgress(0);
        ready = true;
        // Calling super bypasses the override below, so this internal listener is the one SeekBar
        // calls back.
        super.setOnSeekBarChangeListener(new SeekBarListener(this, 0));
    }

    @Override
    public void setMax(int max) {
        super.setMax(max);
        touchIndent = getWidth() > 0? 30 * getMax() / (2 * getWidth()):0; // 15px indent, in progress units
    }


    public void setOnPlayPauseListener(SeekControl listener) {
        this.playPauseListener = listener;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        this.seekChangeListener = l;
    }
}
