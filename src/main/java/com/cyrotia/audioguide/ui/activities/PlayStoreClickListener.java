/*
 * Handles a dialog button press: it closes the dialog, hands the stored link to any app that can
 * view it, and shows the link as a toast when none can.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** The store dialog's button: opens the city's own app in the store. */
public final class PlayStoreClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Activity activity;
    public final String storeLink;

    public PlayStoreClickListener(int kind, Activity activity, String storeLink) {
        this.kind = kind;
        this.activity = activity;
        this.storeLink = storeLink;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissed before the launch, so the dialog is gone whether or not an app takes the link.
        dialog.dismiss();
        try {
            // Uri.parse does not check the link; when no app accepts it, ActivityNotFoundException
            // is caught below.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)));
        } catch (ActivityNotFoundException e) {
            AGActionBarActivity.showToast(storeLink);
        }
    }
}
