/*
 * Reacts to the end of a view animation in one of three ways, fixed at construction. Modes 0 and 1
 * keep the second intro screen's slogan text cycling by chaining slide-out animations. Mode 2
 * hides the route map's icon and switches the map to a stored tracking mode. The two constructors
 * fill the fields in different roles, so target and subject mean different things depending on the
 * mode.
 */
package com.cyrotia.audioguide.ui.activities

import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import com.cyrotia.audioguide.data.map.TrackingMode
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoRouteActivity
import animation.AnimationListenerBase

class AnimationEndListener : AnimationListenerBase {

    /**
     * For modes 0 and 1, target is the intro activity and subject is its text view. For mode 2,
     * subject is the route activity and target is the tracking mode.
     */
    val mode: Int
    val target: Any
    val subject: KeyEvent.Callback

    constructor(
        activity: AnimatedIntro2Activity,
        element: TextView,
        mode: Int
    ) : super() {
        this.mode = mode
        this.target = activity
        this.subject = element
    }

    constructor(activity: HotelInfoRouteActivity, map: TrackingMode) : super() {
        this.mode = 2
        this.subject = activity
        this.target = map
    }

    override fun onAnimationEnd(animation: Animation?) {
        when (mode) {
            0 -> {
                // Shows the next slogan in the activity's language and starts the next animation
                val activity = target as AnimatedIntro2Activity
                val view = subject as TextView
                // Only "de" selects germanSlogans; every other code uses englishSlogans.
                if ("de" == activity.language) {
                    view.text = activity.germanSlogans[activity.sloganIndex]
                    // Pre-increments the index and then wraps it. With three slogans and index 2,
                    // slogan 2 is shown, the index becomes 3, which exceeds 2, and it resets to 0.
                    if (++activity.sloganIndex > activity.germanSlogans.size - 1) {
                        activity.sloganIndex = 0
                    }
                    activity.slideOutLeft(view)
                } else {
                    view.text = activity.englishSlogans[activity.sloganIndex]
                    if (++activity.sloganIndex > activity.englishSlogans.size - 1) {
                        activity.sloganIndex = 0
                    }
                    activity.slideOutLeft(view)
                }
            }
            1 -> {
                (target as AnimatedIntro2Activity).slideOutRight(subject as TextView)
            }
            else -> {
                val activity: RouteActivity = subject as HotelInfoRouteActivity
                activity.mapFragment.iconImage.visibility = View.GONE
                activity.mapFragment.mapView
                    .setUserLocationTrackingMode(
                        target as TrackingMode)
            }
        }
    }

}
