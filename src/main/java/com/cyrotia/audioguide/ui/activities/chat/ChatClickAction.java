/*
 * A click listener with two uses chosen by mode. Mode 0 steps a camera preview's zoom in by one
 * level. Any other mode toggles a pill time point on a hotel pill edit screen, updating its check
 * mark and the saved times. In mode 0, maxValue is the maximum zoom and data is the camera
 * Parameters. Otherwise maxValue is an index into the period time lists and data is the check mark
 * view.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoSelfProtectionPillEditActivity;

import java.util.ListIterator;

public final class ChatClickAction implements View.OnClickListener {
    public final int mode;
    public final KeyEvent.Callback owner;
    public final int maxValue;
    public final Object data;

    public ChatClickAction(KeyEvent.Callback owner, int maxValue, Object data, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.maxValue = maxValue;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                CameraPreviewView preview = (CameraPreviewView) this.owner;
                VideoWithSurfaceVwActivity activity = preview.activity;
                // Zoom is not changed while recording. cameraIndex holds the current zoom level:
                // with 3 and a maximum of 5, a click sets 4, and at 5 nothing happens.
                if (!activity.recording) {
                    int zoom = activity.cameraIndex;
                    if (zoom < this.maxValue) {
                        zoom++;
                        activity.cameraIndex = zoom;
                        Camera.Parameters parameters = (Camera.Parameters) this.data;
                        parameters.setZoom(zoom);
                        preview.camera.setParameters(parameters);
                    }
                }
                return;
            }
            default: {
                HotelInfoSelfProtectionPillEditActivity activity = (HotelInfoSelfProtectionPillEditActivity) this.owner;
                ImageView checkMark = (ImageView) this.data;
                // Only showing a mark is capped. With 12 times already saved the toast appears and
                // nothing changes, while with 11 saved the twelfth is allowed. Hiding a mark is
                // not capped.
                if (checkMark.getVisibility() == View.GONE) {
                    if (activity.pillState.items.size() + 1 > 12) {
                        AGActionBarActivity.showToast("Too many time points");
                        return;
                    }
                    checkMark.setVisibility(View.VISIBLE);
                } else {
                    checkMark.setVisibility(View.GONE);
                }

                String time = (String) activity.firstPeriodTimes.get(this.maxValue);
                // The time comes from the second period's list only when period 2 is selected;
                // otherwise it comes from the first list, at the same index.
                if (activity.selectedPeriod == 2) {
                    time = (String) activity.secondPeriodTimes.get(this.maxValue);
                }

                // toggles the time: removes it when present, adds it otherwise
                ListIterator iterator = activity.pillState.items.listIterator();
                while (true) {
                    if (iterator.hasNext()) {
                        if (!((String) iterator.next()).equals(time)) {
                            continue;
                        }
                        // Only the first matching entry is removed. refreshTimeCards runs once on
                        // either path.
                        iterator.remove();
                    } else {
                        activity.pillState.items.add(time);
                    }
                    activity.refreshTimeCards();
                    break;
                }
                return;
            }
        }
    }
}
