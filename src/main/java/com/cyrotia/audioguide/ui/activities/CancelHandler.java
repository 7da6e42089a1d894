/*
 * Handles dialog cancellation in one of three ways chosen by mode, and each branch casts owner to
 * a specific activity type. Mode 0 expects a StartupActivity: it records that vital permissions
 * were asked and requests the required ones. Mode 1 expects an AnimatedIntroActivity, and every
 * other mode expects a WebActivityBackOffice. Both read "hidAndCid" as "partnerId@@destinationId",
 * open the partner start page with those ids, finish the owner without a transition, and clear the
 * key. A wrong owner type throws ClassCastException; mode 1 catches it, and the default branch
 * does not.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import app.prefs.PreferenceStore;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadPartnerActivity;
import crashlog.FileLogger;

public final class CancelHandler implements DialogInterface.OnCancelListener {
    public final int mode;
    public final ViewReleasingActivity owner;

    public CancelHandler(ViewReleasingActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        switch (mode) {
            case 0: {
                StartupActivity startupActivity = (StartupActivity) owner;
                AppData.getInstance().setAskedForVitalPermissions(true);
                // Listener 1 of ActivityPermissionListener receives the outcome of the permission
                // request.
                startupActivity.requestPermissionsIfNeeded(StartupActivity.REQUIRED_PERMISSIONS, new ActivityPermissionListener(startupActivity, 1));
                break;
            }
            case 1: {
                try {
                    // For example, a stored "p42@@d7" gives partner "p42" and destination "d7". A
                    // value without "@@" throws ArrayIndexOutOfBoundsException, which is caught
                    // and logged below.
                    String destinationId = PreferenceStore.instance.getString("hidAndCid").split("@@")[1];
                    String partnerId = PreferenceStore.instance.getString("hidAndCid").split("@@")[0];
                    Intent intent = new Intent(AGApplication.instance, HotelInfoStartPageLoadPartnerActivity.class);
                    Bundle bundle = new Bundle();
                    // The height is passed as 0, and the ids arrive under the same extra names
                    // used for web-link launches.
                    bundle.putInt("heightOfWelcomeLL", 0);
                    bundle.putString("destinationIdFromWebLink", destinationId);
                    bundle.putString("partnerIdFromWebLink", partnerId);
                    intent.putExtras(bundle);
                    final AnimatedIntroActivity animatedIntroActivity = (AnimatedIntroActivity) owner;
                    animatedIntroActivity.startActivity(intent);
                    animatedIntroActivity.finish();
                    // Called after finish, it suppresses both the enter and the exit animation.
                    animatedIntroActivity.overridePendingTransition(0,0);
                } catch (Exception | Error e) {
                    FileLogger.logErrorWithThrowable("WebActivity2", "Exception!!!", e);
                } finally {
                    // The key is cleared whether the launch succeeded or failed, so the prompt in
                    // AnimatedIntroActivity.onStart is not offered again.
                    PreferenceStore.instance.putString("hidAndCid", null);
                }
                break;
            }
            default: {
                // Unlike mode 1, there is no try block here. The key is cleared at the end only if
                // every earlier step completes.
                String destinationId = PreferenceStore.instance.getString("hidAndCid").split("@@")[1];
                String partnerId = PreferenceStore.instance.getString("hidAndCid").split("@@")[0];
                Intent intent = new Intent(AGApplication.instance, HotelInfoStartPageLoadPartnerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("heightOfWelcomeLL", 0);
                bundle.putString("destinationIdFromWebLink", destinationId);
                bundle.putString("partnerIdFromWebLink", partnerId);
                intent.putExtras(bundle);
                final WebActivityBackOffice webActivity = (WebActivityBackOffice) owner;
                webActivity.startActivity(intent);
                webActivity.finish();
                webActivity.overridePendingTransition(0,0);
                PreferenceStore.instance.putString("hidAndCid", null);
            }
        }
    }
}
