/*
 * A panel that hosts an audio recorder. The constructor inflates the layout and finds the card,
 * the blinking and static indicator icons, the chronometer and the record button. It hands both
 * icons to an AudioRecorder, wires the recorder's listener to this panel and prepares the recorder
 * at once. The record button starts disabled.
 */
package com.cyrotia.audioguide.ui.components;

import recording.AudioRecorder;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.cyrotia.audioguide.R;

import app.listeners.SoundRecorderListener;

import app.adapters.ClickRouter;

public class SoundRecorder extends LinearLayout {

    public AudioRecorder recorder;
    public ImageButton recordButton;
    public Chronometer timer;
    public CardView card;

    public SoundRecorder(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.panel_sound_recorder, this);

        // In the layout editor only the layout is drawn, and no recorder is created.
        if (isInEditMode()) {
            return;
        }

        // get card
        card = (CardView) findViewById(R.id.panel_sound_recorder_card);

        // get the recording indicator icons
        final ImageView dot = findViewById(R.id.panel_sound_recorder_blink_icon);
        // Both indicator images go to the recorder, which owns showing them from then on.
        final ImageView static_dot = findViewById(R.id.panel_sound_recorder_static_icon);

        // get the record timer
        timer = findViewById(R.id.panel_sound_recorder_chrono);
        // get the record button
        recordButton = findViewById(R.id.panel_sound_recorder_button);

        final ImageView help = findViewById(R.id.img_button_prokatise_help);

        help.setImageResource(R.drawable.ic_baseline_help_outline_red_24);

        // The record button starts disabled, and nothing in this class enables it.
        recordButton.setEnabled(false);


        // The context must be an Activity, since it is cast before being passed to the recorder.
        recorder = new AudioRecorder((Activity) context, dot, static_dot,
                null);
        recorder.listener = new SoundRecorderListener(this);
        recorder.prepare();
        // The help icon's click goes to a ClickRouter built with this panel and its own code.
        help.setOnClickListener(new ClickRouter(this, 8));
    }


    private void setRecordImagesSet(boolean round) {
    }
}
