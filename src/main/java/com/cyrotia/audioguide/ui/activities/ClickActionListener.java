/*
 * Handles a click in one of two ways, chosen by the kind passed at construction. Kind 0 shows the
 * clicked view's tag text as a centered custom toast. Any other kind resets the host panel's audio
 * button icon and calls NavigationNotifier for whichever player view is shown.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotia.audioguide.R;

import app.dispatch3.NavigationNotifier;

public final class ClickActionListener implements View.OnClickListener {
    public final int kind;
    public final RoutePoiPanel host;

    public ClickActionListener(RoutePoiPanel host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // The clicked view must carry a non-null tag; its string form becomes the toast
                // text.
                String tagText = view.getTag().toString();
                RoutePoiPanel routePoiPanel = this.host;
                Toast makeText = Toast.makeText(routePoiPanel.context, tagText, Toast.LENGTH_LONG);
                makeText.setGravity(Gravity.CENTER, 0, 0);
                Context activityContext = routePoiPanel.activity;
                activityContext.getApplicationContext();
                // The string "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE;
                // the inflated custom_toast view replaces the toast's default view, so the text
                // must be set on its textToast field.
                View inflate = ((LayoutInflater) activityContext.getSystemService("layout_inflater")).inflate(R.layout.custom_toast, null);
                ((TextView) inflate.findViewById(R.id.textToast)).setText(tagText);
                makeText.setView(inflate);
                makeText.show();
                return;
            default:
                this.host.audioButton.setImageResource(R.drawable.ic_action_tts_play);
                RoutePoiPanel panel = this.host;
                // The audio player view is checked first, so if both player views are shown only
                // reset() is called.
                if (panel.audioPlayer.isShown()) {
                    NavigationNotifier.instance.reset();
                } else if (panel.ttsPlayer.isShown()) {
                    NavigationNotifier.instance.refresh();
                }
                return;
        }
    }
}
