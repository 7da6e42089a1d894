/*
 * Click listener for a RouteEditorPanel whose behaviour depends on an action code. Code 0 hides
 * the controls and 1 shows or hides the actions and waypoint views. Code 2 dismisses the keyboard,
 * renames the route and leaves edit mode. Any other code renames, clears the route and passes the
 * click to the panel's close listener if one is set.
 */
package app.listeners;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cyrotia.audioguide.ui.components.RouteEditorPanel;

public final class RouteEditorClickListener implements View.OnClickListener {
    public final int action;
    public final RouteEditorPanel panel;

    public RouteEditorClickListener(RouteEditorPanel panel, int action) {
        this.action = action;
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        switch (this.action) {
            case 0: {
                this.panel.hideControls();
                return;
            }
            case 1: {
                RouteEditorPanel panel = this.panel;
                // A second tap while the waypoints are showing hides the
                // controls again.
                if (panel.waypointContainer.getVisibility() == View.VISIBLE) {
                    panel.hideControls();
                    return;
                }
                panel.actionsLayout.setVisibility(View.VISIBLE);
                panel.waypointContainer.setVisibility(View.VISIBLE);
                return;
            }
            case 2: {
                RouteEditorPanel panel = this.panel;
                ((InputMethodManager) panel.getContext().getSystemService("input_method")).hideSoftInputFromWindow(v.getWindowToken(), 0);
                RouteEditorPanel.renameRoute(panel);
                panel.setEditMode(false);
                return;
            }
            default: {
                RouteEditorPanel panel = this.panel;
                RouteEditorPanel.renameRoute(panel);
                panel.clearRoute();
                // The close listener receives the same view that was clicked. When none is set,
                // the panel is only renamed and cleared.
                View.OnClickListener closeListener = panel.closeListener;
                if (closeListener != null) {
                    closeListener.onClick(v);
                    return;
                }
                return;
            }
        }
    }
}
