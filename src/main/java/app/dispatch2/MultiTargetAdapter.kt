package app.dispatch2

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import location2.LocationTracker
import crashlog.FileLogger
import app.monitor.AppState
import app.prefs.PreferenceStore
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity

// One callback object shared by many call sites; kind selects the target type and the operation
class MultiTargetAdapter(val target: Any, val kind: Int) : ActivityResultCallback<ActivityResult?> {

    // Activity result callback; target is a HotelInfoServicesActivity (kind 9, FastMapActivity, is kept
    // in MultiTargetAdapterMergedKinds.kt.txt)
    override fun onActivityResult(result: ActivityResult?) {
        // Every kind but 9 is treated as HotelInfoServicesActivity. The cast sits outside the try, so a wrong target type is not
        // caught.
        if (kind != 9) { // HotelInfoServicesActivity flow
            val ctx = target as HotelInfoServicesActivity
            try {
                // The order matters: with location off, only the region check runs. The GPS dialog
                // is shown while the "gps_popup_shown" preference has never been set, and it
                // replaces the check.
                if (!AppState.instance.isLocationEnabled()) {
                    ctx.checkLocation(ctx.pendingRegion)
                } else if (PreferenceStore.instance.getString2("gps_popup_shown") == null) {
                    ctx.showGpsDialog(ctx.pendingRegion)
                } else {
                    if (ctx.hasPermissions(arrayOf("android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.ACCESS_COARSE_LOCATION"))) {
                        // Updates start only when both fine and coarse location permissions are
                        // granted. The check below runs either way.
                        LocationTracker.instance.restartLocationUpdates(60000L)
                    }
                    ctx.checkLocation(ctx.pendingRegion)
                }
            } catch (e: Exception) {
                // Any failure still ends in checkLocation, so the region flow never stops here.
                FileLogger.logErrorWithThrowable("HotelInfoServicesActivity", "Exception!!!", e)
                ctx.checkLocation(ctx.pendingRegion)
            }
        }
    }
}
