/*
 * A TaskCallback whose success and failure handlers both do nothing, ignoring either outcome.
 */
package com.cyrotia.audioguide.ui.activities;

import tasks.TaskCallback;

public final class PanelLayoutListener implements TaskCallback {

    @Override
    public final void onSuccess() {
    }

    @Override
    public final void onFailure() {
    }
}
