package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import androidx.emoji2.text.KindEvent;

import app.dispatch3.RouteController;

/**
 * Dispatches KindEvent built with 22 to RouteController. RefreshClickListener sends the identical event.
 */
public final class PlayClickListener implements View.OnClickListener {
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        RouteController.getInstance().dispatch(new KindEvent(22));
    }
}
