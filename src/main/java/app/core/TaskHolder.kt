package app.core

import android.view.KeyEvent
import android.view.View
import app.hotels.listeners.ItemInfo
import app.hotels.listeners.MenuItemListener
import com.cyrotia.audioguide.data.graphhopper.GraphHoperEventListener
import com.cyrotia.audioguide.ui.activities.SlidingPanelActivity
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOICommentsGridActivity
import com.cyrotia.audioguide.ui.components.RouteEditorPanel
import com.cyrotia.model.Way
import com.cyrotia.mtg.model.mobile.LatLng
import java.util.ArrayList

/**
 * Serves as both a menu listener and a routing listener; what primary and secondary must hold
 * depends on which callback fires, and a wrong type fails at the cast with ClassCastException.
 */
class TaskHolder(val kind: Int, var primary: Any?, var secondary: Any?) : GraphHoperEventListener, MenuItemListener {

    /**
     * Reorders its arguments so the callback becomes secondary while primary keeps its place.
     */
    constructor(callback: KeyEvent.Callback?, primary: Any?, kind: Int) : this(kind, primary, callback)

    override fun onMenuItemClick(item: ItemInfo, anchor: View): Boolean {
        // The item's rating selects the action; any value other than 2, 7 or 8 does nothing but
        // still reports the click as handled.
        val idx = item.rating
        when (idx) {
            // Each branch closes the action popup first, then acts on the view held in primary.
            2 -> {
                (secondary as HotelInfoPOICommentsGridActivity).actionPopup.window.dismiss()
                (secondary as HotelInfoPOICommentsGridActivity).deleteComment(primary as View)
            }
            7 -> {
                (secondary as HotelInfoPOICommentsGridActivity).actionPopup.window.dismiss()
                HotelInfoPOICommentsGridActivity.openEditPanel(secondary as HotelInfoPOICommentsGridActivity, primary as View, 0)
            }
            8 -> {
                (secondary as HotelInfoPOICommentsGridActivity).actionPopup.window.dismiss()
                // Indexes 7 and 8 differ only in the last argument, 0 versus 1.
                HotelInfoPOICommentsGridActivity.openEditPanel(secondary as HotelInfoPOICommentsGridActivity, primary as View, 1)
            }
        }
        return true
    }

    /**
     * Left empty, like the error callback below, so neither changes the panel.
     */
    override fun onDataLoadingFinished() {}

    /**
     * Here primary must be a Way and secondary a RouteEditorPanel whose context is a
     * SlidingPanelActivity; a null path list is passed unchanged to updateWay.
     */
    override fun onPathCalculated(l: ArrayList<LatLng>?, distance: Double, time: Long) {
        (secondary as RouteEditorPanel).updateWay(primary as Way, l, distance, time)
        val activity = (secondary as RouteEditorPanel).context as SlidingPanelActivity
        // Only after the path has been drawn on the panel, a 1 ms dialog replaces the "building
        // path" one, which closes it.
        activity.showTimedDialog(1L, "")
    }

    override fun onPathCalculatedWithErrors() {}
}
