package com.cyrotia.audioguide.ui.activities.hotels

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.work.Constraints
import androidx.work.NetworkType
import com.cyrotia.audioguide.AGApplication
import com.cyrotia.audioguide.data.AppData
import com.cyrotia.audioguide.services.FirebaseService
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity
import com.cyrotia.audioguide.workers.SubscribeWorker
import events.WorkScheduler
import network.NetworkState
import requests.WorkRequestBuilder
import work.WorkSpec
import java.util.LinkedHashSet
import java.util.concurrent.TimeUnit

/**
 * Options 0 to 2 select their own handler, and any other value takes the subscribe path. The
 * clicked button index is ignored.
 */
class HotelDialogClickListener(val activity: HotelInfoHotelAndCityEnterActivity, val option: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, i: Int) {
        when (option) {
            0 -> {
                onClick0(dialog)
            }
            1 -> {
                onClick1(dialog)
            }
            2 -> {
                onClick2(dialog)
            }
            else -> {
                onClick3(dialog)
            }
        }
    }

    private fun onClick0(dialogInterface: DialogInterface) {
        // With city entry enabled, preferences are reset and a fresh city page is opened.
        // finishAffinity closes this task's activities so back does not return here.
        if (this.activity.cityEntryEnabled) {
            WorkRequestBuilder.preferences.setHideBottomRectangle(true);
            AppData.getInstance().setReturnToCityInfo(null);
            AppData.getInstance().setSelectedCurrencyTo(null);

            val intent = Intent(this.activity, HotelInfoStartPageLoadMultiCityActivity::class.java);
            val bundle = Bundle();
            bundle.putString("cityId", "6013cb190c0ab3a3829adfdc");
            bundle.putBoolean("removing", true);
            intent.putExtras(bundle);
            this.activity.startActivity(intent);
            this.activity.finishAffinity();
        } else {
            val view = this.activity.buttonRow
            // Without a button row, nothing changes, not even the preference.
            if (view != null) {
                view.visibility = 8
                WorkRequestBuilder.preferences.setHideBottomRectangle(true)
                this.activity.applyLayoutWeights()
            }
        }
    }

    private fun onClick1(dialogInterface: DialogInterface) {
        this.activity.startAnimation()
    }

    private fun onClick2(dialogInterface: DialogInterface) {
        val hotelInfoHotelAndCityEnterActivity = this.activity
        // When offline, only a toast is shown and no subscription state is changed.
        if (!NetworkState.isNetworkAvailable()) {
            val toast = hotelInfoHotelAndCityEnterActivity.getResources().getString(2131887017);
            AGActionBarActivity.showToast(toast);
        } else {
            // The hotel is moved to the disabled owners and removed from the enabled and must-be
            // lists before the unsubscribe is queued.
            WorkRequestBuilder.preferences.addDisPushOwner(WorkRequestBuilder.preferences.hotelId);
            WorkRequestBuilder.preferences.removeEnPushOwner(WorkRequestBuilder.preferences.hotelId);
            WorkRequestBuilder.preferences.removeMustBePushOwner(WorkRequestBuilder.preferences.hotelId);
            WorkRequestBuilder.preferences.setOwnerIdToUnsubscribe(null);
            FirebaseService.enqueueUnsubscribe();
        }
    }

    private fun onClick3(dialogInterface: DialogInterface) {
        // Marks the hotel as a must-subscribe owner and clears any earlier opt-out before the
        // subscribe work is scheduled.
        WorkRequestBuilder.preferences.addMustBePushOwner(WorkRequestBuilder.preferences.hotelId);
        WorkRequestBuilder.preferences.removeDisPushOwner(WorkRequestBuilder.preferences.hotelId);

        // Subscribe once a network connection is available, 30 seconds from now
        val networkType = NetworkType.NOT_REQUIRED
        val newSet2 = LinkedHashSet<Constraints.ContentUriTrigger>();
        val newSet = newSet2.toSet();
        // Requires a connected network. Every other requirement is off, and no content URI
        // triggers are set.
        val constraints = Constraints(NetworkType.CONNECTED, false, false, false, false, -1L, -1L, newSet);
        val requestBuilder = WorkRequestBuilder(
            SubscribeWorker::class.java
        );
        (requestBuilder.workSpec as WorkSpec).constraints = constraints;
        val unit = TimeUnit.SECONDS
        (requestBuilder.workSpec as WorkSpec).initialDelay = unit.toMillis(30L)
        // Current time plus the delay must fit in a Long. This check rejects any delay that would
        // overflow it.
        if (Long.MAX_VALUE - System.currentTimeMillis() <= (requestBuilder.workSpec as WorkSpec).initialDelay) {
            throw IllegalArgumentException("The given initial delay is too large and will cause an overflow!")
        }

        val request = requestBuilder.buildWorkRequest();
        val scheduler = WorkScheduler.getInstance(AGApplication.instance);
        scheduler.enqueue(request).result()

        val activity = this.activity
        activity.showNotificationWarningDialog(activity)
    }
}
