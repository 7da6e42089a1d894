/*
 * Dialog button handler that opens this app's store listing, deleting the cached places data first
 * when clearCache is false.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cyrotia.audioguide.data.AppData;

import app.monitor.AppState;
import util.StringUtils;

import java.io.File;

public final class RateAppClickListener implements DialogInterface.OnClickListener {
    public final boolean clearCache;
    public final AGActionBarActivity activity;

    public RateAppClickListener(AGActionBarActivity activity, boolean clearCache) {
        this.activity = activity;
        this.clearCache = clearCache;
    }

    @Override
    public final void onClick(DialogInterface dialog, int itemRef) {
        // The cache file is placesCache.json under AppState's storage path. Deleting it and
        // clearing the cities info both happen only when clearCache is false.
        if (!this.clearCache) {
            File file = new File(StringUtils.concat(new StringBuilder().append(AppState.getStoragePath()), File.separator, "placesCache.json"));
            file.delete();
            AppData.getInstance().setCitiesInfo(null);
        }
        String s = this.activity.getPackageName();
        Uri uri = Uri.parse("market://details?id=" + s);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(uri);
        Context context = this.activity;
        PackageManager pm = context.getPackageManager();
        // If no installed activity resolves the market intent, the https store URL for the same
        // package id is used, so the link still opens on a device without a store app.
        if (marketIntent.resolveActivity(pm) == null) {
            uri = Uri.parse("https://play.google.com/store/apps/details?id=" + s);
        }
        Intent storeIntent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(storeIntent);
    }
}
