package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import androidx.emoji2.text.KindEvent;

import app.dispatch3.RouteController;

/**
 * Sends the same KindEvent(22) event as PlayClickListener, so both buttons act alike.
 */
public final class RefreshClickListener implements View.OnClickListener {
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        RouteController.getInstance().dispatch(new KindEvent(22));
    }
}
