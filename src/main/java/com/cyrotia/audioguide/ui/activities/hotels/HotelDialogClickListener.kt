/*
 * Answers dialog clicks either for the hotel and city entry screen or, when built with a listener,
 * for a partner load's QR prompt. onClick tests the listener form first. That form resets the
 * yes/no answer, sets the skip-after-scan flag and asks the listener's target to request QR data,
 * and its option is never read. Otherwise the option picks a handler that works on the activity
 * and the push-owner sets in PreferenceStore, all keyed by the current hotel id. Each handler
 * asserts the activity non-null, so they rely on the first constructor having been used.
 */
package com.cyrotia.audioguide.ui.activities.hotels

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.haptics.MultiTypeListener
import app.monitor.AppState
import app.prefs.PreferenceStore
import com.cyrotia.audioguide.AGApplication
import com.cyrotia.audioguide.R
import com.cyrotia.audioguide.data.AppData
import com.cyrotia.audioguide.data.hotels.QRData
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder
import com.cyrotia.audioguide.services.FirebaseService
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity
import com.cyrotia.audioguide.workers.SubscribeWorker
import java.util.concurrent.TimeUnit

/**
 * Options 0 to 2 select their own handler, and any other value takes the subscribe path. The
 * clicked button index is ignored. Built from a partner load's QR listener, option 1 is the "no"
 * answer to switching the destination: the QR data is requested again for the current one.
 */
class HotelDialogClickListener : DialogInterface.OnClickListener {
    /**
     * Set only by the activity constructor and null in the listener form.
     */
    val activity: HotelInfoHotelAndCityEnterActivity?
    val option: Int
    /**
     * Whether this is non-null alone decides which path onClick takes.
     */
    val listener: MultiTypeListener?
    val destinationId: String?
    val response: QRResponseDataHolder?

    constructor(activity: HotelInfoHotelAndCityEnterActivity, option: Int) {
        this.activity = activity
        this.option = option
        listener = null
        destinationId = null
        response = null
    }

    /**
     * response must be non-null when clicked because its hotelId is read; destinationId may be
     * null and goes into QRData unchanged.
     */
    constructor(listener: MultiTypeListener, destinationId: String?, response: QRResponseDataHolder, option: Int) {
        activity = null
        this.option = option
        this.listener = listener
        this.destinationId = destinationId
        this.response = response
    }

    override fun onClick(dialog: DialogInterface, i: Int) {
        if (listener != null) {
            AppData.getInstance()!!.answerYesOrNo = null
            AppData.getInstance()!!.isSkipAskingAfterScan = true
            (listener.target as HotelInfoParentForLoadPartnerActivity).requestQrData(QRData(destinationId, response!!.hotelId))
            return
        }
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
        val activity = this.activity!!
        // With city entry enabled, the click clears the return-to-city and currency selections and
        // restarts on the multi-city start page; otherwise only the button row is hidden.
        if (HotelInfoHotelAndCityEnterActivity.cityEntryEnabled) {
            PreferenceStore.instance.setHideBottomRectangle(true);
            AppData.getInstance().setReturnToCityInfo(null);
            AppData.getInstance().setSelectedCurrencyTo(null);

            val intent = Intent(activity, HotelInfoStartPageLoadMultiCityActivity::class.java);
            val bundle = Bundle();
            bundle.putString("cityId", "6013cb190c0ab3a3829adfdc");
            bundle.putBoolean("removing", true);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            // finishAffinity closes this activity and those below it in the task, so going back
            // does not return to this screen.
            activity.finishAffinity();
        } else {
            val view = activity.buttonRow
            // Without a button row nothing changes, not even the hide preference.
            if (view != null) {
                view.visibility = 8
                PreferenceStore.instance.setHideBottomRectangle(true)
                // Weights are reapplied after the row's visibility changes, so the layout takes
                // the new visibility into account.
                activity.applyLayoutWeights()
            }
        }
    }

    private fun onClick1(dialogInterface: DialogInterface) {
        this.activity!!.startAnimation()
    }

    private fun onClick2(dialogInterface: DialogInterface) {
        val hotelInfoHotelAndCityEnterActivity = this.activity!!
        // Without network only a toast is shown, and the hotel stays in whichever push sets it was
        // in.
        if (!AppState.isNetworkAvailable()) {
            val toast = hotelInfoHotelAndCityEnterActivity.getResources().getString(R.string.no_network_toast);
            AGActionBarActivity.showToast(toast);
        } else {
            // The hotel id joins the disabled set and leaves the enabled and must-be sets, and the
            // pending unsubscribe owner is cleared, all before FirebaseService queues the
            // unsubscribe.
            PreferenceStore.instance.addDisPushOwner(PreferenceStore.instance.getHotelId());
            PreferenceStore.instance.removeEnPushOwner(PreferenceStore.instance.getHotelId());
            PreferenceStore.instance.removeMustBePushOwner(PreferenceStore.instance.getHotelId());
            PreferenceStore.instance.setOwnerIdToUnsubscribe(null);
            FirebaseService.enqueueUnsubscribe();
        }
    }

    private fun onClick3(dialogInterface: DialogInterface) {
        // This mirrors option 2: the hotel id joins the must-be set and leaves the disabled set,
        // while the enabled set is left as it is.
        PreferenceStore.instance.addMustBePushOwner(PreferenceStore.instance.getHotelId());
        PreferenceStore.instance.removeDisPushOwner(PreferenceStore.instance.getHotelId());

        // Subscribe once a network connection is available, 30 seconds from now
        // Requires a connected network. Every other requirement is off, and no content URI
        // triggers are set.
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        val request = OneTimeWorkRequest.Builder(SubscribeWorker::class.java)
            .setConstraints(constraints)
            .setInitialDelay(30L, TimeUnit.SECONDS)
            .build()
        // The returned result is not waited on, so the click does not block while the work is
        // being enqueued.
        WorkManager.getInstance(AGApplication.instance).enqueue(request).result

        val activity = this.activity!!
        // The warning dialog appears at once, before the delayed worker has run.
        activity.showNotificationWarningDialog(activity)
    }
}
