package com.bumptech.glide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Html;

import java.util.List;

/**
 * The app's small image-info and custom-tab helpers (not part of Glide): showImageInfo shows an
 * image's info text, addReferrer marks a custom-tab intent as coming from this app,
 * customTabsPackage finds a browser package that can show custom tabs.
 */
public final class ImageInfoAndTabHelpers {

    private ImageInfoAndTabHelpers() {
    }

    /** Shows an image's info (credits, source) in a dialog. */
    public static void showImageInfo(Activity activity, String info) {
        new AlertDialog.Builder(activity)
                .setMessage(Html.fromHtml(info, Html.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Tells the browser that this app opened the tab. */
    public static void addReferrer(Context context, Intent intent) {
        intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + context.getPackageName()));
    }

    /** A package whose browser serves custom tabs, or null when none is installed. */
    public static String customTabsPackage(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent serviceIntent = new Intent("android.support.customtabs.action.CustomTabsService");
        List<ResolveInfo> services = packageManager.queryIntentServices(serviceIntent, 0);
        return services == null || services.isEmpty() ? null : services.get(0).serviceInfo.packageName;
    }
}
