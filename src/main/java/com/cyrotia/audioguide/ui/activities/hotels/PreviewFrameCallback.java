/*
 * Implements the camera preview callback with empty bodies, so each preview frame is received and
 * ignored; the stored index and both private frame methods take no part in it.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.hardware.Camera;

public final class PreviewFrameCallback implements android.hardware.Camera.PreviewCallback {
    public final int index;

    public PreviewFrameCallback(int i) {
        index = i;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
    }

    private final void processFrameA(byte[] data, Camera camera) {
    }

    private final void processFrameB(byte[] data, Camera camera) {
    }
}
