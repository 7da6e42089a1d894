/*
 * Resizes the drag area of a RoutePoiPanel as its sheet changes state. On expand, the drag view
 * takes the height of the part of the close view that is not visible. On collapse, it shrinks to
 * zero height.
 */
package com.cyrotia.audioguide.ui.activities;

import android.graphics.Rect;
import android.widget.LinearLayout;

import app.tasks2.SheetStateCallback;

public final class SheetLayoutCallback implements SheetStateCallback {
    public final RoutePoiPanel hostPanel;

    public SheetLayoutCallback(RoutePoiPanel hostPanel) {
        this.hostPanel = hostPanel;
    }

    @Override
    public final void expand() {
        Rect rect = new Rect();
        this.hostPanel.closeView.getLocalVisibleRect(rect);
        // For example, with a 120 px close view of which 80 px are visible, the drag view becomes
        // 40 px tall.
        int hiddenHeight = this.hostPanel.closeView.getHeight() - (rect.bottom - rect.top);
        this.hostPanel.dragView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, hiddenHeight));
    }

    @Override
    public final void collapse() {
        this.hostPanel.dragView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
    }
}
