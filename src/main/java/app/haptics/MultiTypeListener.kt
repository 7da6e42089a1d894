/*
 * Routes callbacks from speech playback, digest hashing, balloon animation, Room migration
 * registration, graph loading, path calculation, media seeking and RxJava QR responses through one
 * class, MultiTypeListener. Each instance holds an integer type and an untyped target. Each
 * callback casts target to the class it expects and works on that object. Callbacks that accept
 * several targets branch on type, so type and target must be paired at construction or the cast
 * throws. A volatile companion field can hold one shared instance.
 */
package app.haptics

import app.core.TaskHolder

import app.audio.SpeechCallback
import app.audio.PlaybackQueue

import keys.DigestUpdater


import android.content.res.Resources
import android.graphics.Color
import android.graphics.Paint
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.ResetListener

import app.listeners.DialogClickListener
import app.listeners.RoutePolyline
import app.listeners.SeekControl
import app.listeners.TtsPlayerHolder

import com.cyrotia.audioguide.R
import com.cyrotia.audioguide.data.AppData
import com.cyrotia.audioguide.data.favorites.FavoritesHelper
import com.cyrotia.audioguide.data.footprint.FootprintHelper
import com.cyrotia.audioguide.data.graphhopper.GraphHoperDataLoadedListener
import com.cyrotia.audioguide.data.graphhopper.GraphHoperEventListener
import com.cyrotia.audioguide.data.graphhopper.GraphHopperHelper
import com.cyrotia.audioguide.data.hotels.QRData
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder
import com.cyrotia.audioguide.data.hotels.ResponseHolder
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity
import com.cyrotia.audioguide.ui.activities.FastMapActivity
import com.cyrotia.audioguide.ui.activities.SlidingPanelActivity
import com.cyrotia.audioguide.ui.activities.DialogClickListener3
import com.cyrotia.audioguide.ui.activities.RouteActivity
import com.cyrotia.audioguide.ui.activities.chat.SlideShowChatActivity
import com.cyrotia.audioguide.ui.activities.hotels.HotelDialogClickListener
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoParentForLoadPartnerActivity
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity
import com.cyrotia.audioguide.ui.activities.hotels.SlideShowVideoHelpActivity
import com.cyrotia.audioguide.ui.components.AudioSeekBar
import com.cyrotia.audioguide.ui.components.RouteEditorPanel
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter
import com.cyrotia.mtg.model.mobile.LatLng
import com.cyrotia.utils.hotels.HotelCallbackAdapter

import actions.ActionTask

import help.HelpBalloonHelper
import balloon.ProgressCallback

import app.ui.dialog.DialogManagerHolder

import app.prefs.PreferenceStore

import app.runner.TaskRunnable

import io.reactivex.Observer

import io.reactivex.disposables.Disposable

import androidx.room.migration.Migration

import java.nio.Buffer
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.LinkedHashMap
import java.util.TreeMap

/**
 * Every handler starts by casting target, so an instance is only usable for the callbacks whose
 * expected target class matches what it was built with; for example, a PlaybackQueue target suits
 * onItemDone and onItemStart but makes onProgress throw.
 */
@Suppress("NAME_SHADOWING")
class MultiTypeListener : SpeechCallback, DigestUpdater<Any?>, GraphHoperDataLoadedListener,
    GraphHoperEventListener, SeekControl, Observer<Any>, ActionTask, ProgressCallback, ResetListener {
    // Selects which of the callbacks' behaviours this instance performs.
    @JvmField
    val type: Int

    /**
     * Holds the object each callback acts on; its required class depends on the callback and, for
     * the branching ones, on type. While it is null, any of the non-nullable casts below throws.
     */
    @JvmField
    var target: Any? = null

    /**
     * Leaves target null, so target has to be assigned before any callback that casts it fires.
     */
    constructor(type: Int, flag: Boolean) {
        this.type = type
    }

    /**
     * Takes target before type, which keeps this constructor apart from the (Int, Boolean) one.
     */
    constructor(target: Any?, type: Int) {
        this.type = type
        this.target = target
    }

    /**
     * The reset and ready events are accepted with empty bodies, so delivering them changes
     * nothing.
     */
    override fun onReset() {}
    override fun onReady() {}
    private fun handleFailure(error: Throwable) {}
    private fun handleError(error: Throwable) {}
    private fun onStop() {}
    private fun onRelease() {}
    private fun onResume() {}
    private fun onRestart() {}
    private fun onStart() {}
    private fun onPrepare() {}
    private fun onShutdown() {}
    private fun attachSubscription(disposable: Disposable) {}
    private fun detachSubscription(disposable: Disposable) {}
    /**
     * Finish and failure notifications are likewise ignored.
     */
    override fun onFinished() {}
    override fun onFailure() {}

    /**
     * Does not act on the finished item here. It wraps this listener, code 5 and the item id s
     * (which may be null) in a TaskRunnable and posts it to the queue's handler, so the follow-up
     * runs later through that handler instead of inside this callback.
     */
    override fun onItemDone(s: String?) {
        val playbackQueue = target as PlaybackQueue
        playbackQueue.handler.post(TaskRunnable(this, 5, s, false))
    }

    override fun onItemStart(s: String) {
        // Items with the "#instruction" id never touch the seek bars.
        if (s == "#instruction") {
            return
        }
        val playbackQueue = target as PlaybackQueue
        // Only the queue at index 0 resets its bars; any other index returns without changes.
        if (playbackQueue.index != 0) {
            return
        }
        // A null url list means there are no bars to reset; every element of a non-null list must
        // be a TtsPlayerHolder or the cast throws.
        val urls = playbackQueue.urls
        if (urls != null) {
            for (holder in urls) {
                val seekBar: AudioSeekBar = (holder as TtsPlayerHolder).playerView.seekBar
                // Leave the bar alone while the user is dragging it.
                if (!seekBar.touching) {
                    seekBar.setProgress(0)
                }
            }
        }
    }

    /**
     * Hashes the given bytes and then the Long value as eight bytes in the shared buffer's byte
     * order. Because the digest covers the whole backing array, the target ByteBuffer is expected
     * to hold exactly eight bytes. value must be a non-null Long, otherwise the cast throws before
     * anything is hashed.
     */
    override fun updateDigest(bytes: ByteArray, value: Any?, messageDigest: MessageDigest) {
        val longValue = value as Long
        messageDigest.update(bytes)
        // The buffer is shared by every call, so the lock keeps one thread's position reset,
        // putLong and array read from interleaving with another's.
        synchronized(target as ByteBuffer) {
            ((target as ByteBuffer) as Buffer).position(0)
            // putLong advances the position by eight, which is why position is reset to 0 first;
            // without the reset, a second call on an eight-byte buffer would overflow. Calling
            // position through the Buffer type binds to Buffer.position(int), which is present on
            // every Java runtime.
            val array = (target as ByteBuffer).putLong(longValue).array()
            messageDigest.update(array)
        }
    }

    /**
     * Treats f as an animation fraction from 0 to 1. For example, with baseSize 10,
     * bounceAmplitude 4 and f 0.75, growth is 0.5, scaledSize is 15, fadeAlpha is 127 (127.5
     * truncated) and bounceSize is 12.
     */
    override fun onProgress(f: Float) {
        val helper = target as HelpBalloonHelper
        // Growth only starts in the second half of the animation.
        val growth = if (f < 0.5f) 0.0f else (f - 0.5f) / 0.5f
        val baseSize = helper.baseSize
        helper.scaledSize = (growth + 1.0f) * baseSize
        helper.fadeAlpha = ((1.0f - growth) * 255.0f).toInt()
        // The bounce factor rises linearly from 0 at f 0 to 1 at f 0.5, then falls back to 0 at f
        // 1, so bounceSize peaks at baseSize plus bounceAmplitude halfway through.
        helper.bounceSize = (if (f < 0.5f) f / 0.5f else (1.0f - f) / 0.5f) * helper.bounceAmplitude + baseSize
        // The current value snaps to the target on every frame rather than being interpolated.
        if (helper.currentValue != helper.targetValue) {
            helper.currentValue = helper.targetValue
        }
        // Geometry is recomputed only after all the sizes and the alpha are assigned, so the
        // invalidation that follows redraws with this frame's values.
        helper.updateGeometry()
        helper.invalidate(helper.dirtyBounds)
        // The outline is refreshed only when an outline shape exists.
        if (helper.outlineShape != null) {
            helper.invalidateOutline()
        }
    }

    /**
     * Registers migrations in a map keyed by start version, then by end version. The TreeMap keeps
     * each start version's end versions sorted. For example, adding 1→2 and 1→3 gives {1: {2, 3}},
     * and adding another 1→2 logs a warning and replaces the earlier one. An empty argument list
     * leaves the map untouched.
     */
    fun addMigrations(vararg migrations: Migration) {
        for (migration in migrations) {
            val migrationContainer = target as LinkedHashMap<Int, TreeMap<Int, Migration>>
            var migrationsWithLatestStartVersion = migrationContainer[migration.startVersion]
            // The inner map for a start version is created on first use and stored immediately, so
            // the put below always lands in the container.
            if (migrationsWithLatestStartVersion == null) {
                migrationsWithLatestStartVersion = TreeMap<Int, Migration>()
                migrationContainer[migration.startVersion] = migrationsWithLatestStartVersion
            }
            if (migrationsWithLatestStartVersion.containsKey(migration.endVersion)) {
                Log.w(
                    "ROOM", "Overriding migration " +
                            "${migrationsWithLatestStartVersion[migration.endVersion]} with " +
                            "$migration")
            }
            migrationsWithLatestStartVersion[migration.endVersion] = migration
        }
    }

    override fun seekTo(i: Int) {
        // Type 18 drives the chat slideshow page. Every other type drives the video help slideshow
        // page.
        when (type) {
            18 -> {
                val chatActivity = target as SlideShowChatActivity
                // Seeking happens only when the page has a player. After the seek, a page that was
                // playing restarts playback, while a paused page shows the play icon.
                if (chatActivity.getCurrentPage().player != null) {
                    chatActivity.getCurrentPage().player.seekTo(i)
                    if (chatActivity.getCurrentPage().playing) {
                        chatActivity.startPlayback()
                    } else {
                        chatActivity.getCurrentPage().playButton.setImageResource(R.drawable.ic_play_card)
                    }
                }
                // The position label is updated even when the page has no player, so the displayed
                // time follows the requested position i.
                chatActivity.getCurrentPage().positionText.text = SlideShowChatActivity.formatTime(chatActivity, i.toLong())
            }
            else -> {
                val chatActivity = target as SlideShowVideoHelpActivity
                if (chatActivity.currentPageHolder().videoView != null) {
                    chatActivity.currentPageHolder().videoView.seekTo(i)
                    if (chatActivity.currentPageHolder().playing) {
                        chatActivity.startPlayback()
                    } else {
                        chatActivity.currentPageHolder().playButton.setImageResource(R.drawable.ic_play_card)
                    }
                }
                // Same position label update as the type 18 branch, for the video help page.
                chatActivity.currentPageHolder().timeLabel.text = SlideShowVideoHelpActivity.formatTime(chatActivity, i.toLong())
            }
        }
    }

    /**
     * Type 18 resumes the chat slideshow's video, every other type the video help slideshow's.
     */
    override fun resumePlayback() {
        when (type) {
            18 -> (target as SlideShowChatActivity).startPlayback()
            else -> (target as SlideShowVideoHelpActivity).startPlayback()
        }
    }

    override fun onComplete() {}
    override fun onPause() {}
    /**
     * Does nothing unless the panel is waiting for the graph and the routing helper reports ready.
     * In that case it starts one path calculation per queued way.
     */
    override fun onDataLoaded() {
        val routeEditorPanel = target as RouteEditorPanel
        if (routeEditorPanel.graphPending && GraphHopperHelper.getInstance()!!.isReady) {
            for (way in routeEditorPanel.pendingWays) {
                // Each way id must hold two point ids separated by '|'. The pipe is escaped
                // because split takes a regex. For "a|b" the path runs from point a to point b. An
                // id without '|' makes split[1] throw.
                val split = way!!.id.split("\\|".toRegex()).toTypedArray()
                val pointById = FavoritesHelper.getPointById(split[0], AppData.getInstance()!!.editedUserRoute)
                val pointById2 = FavoritesHelper.getPointById(split[1], AppData.getInstance()!!.editedUserRoute)
                val context = routeEditorPanel.context as SlidingPanelActivity
                // A five-second notice is shown for each way, so several queued ways show several
                // notices.
                context.showTimedDialog(
                    5000L,
                    context.resources.getString(R.string.routex_started_build_path))
                // The result comes back through a TaskHolder built with the panel, the way and
                // code 4.
                GraphHopperHelper.getInstance()!!.calcPath(
                    pointById.lat,
                    pointById.lng,
                    pointById2.lat,
                    pointById2.lng,
                    TaskHolder(
                        routeEditorPanel,
                        way,
                        4))
            }
            // The queue is cleared only after the loop, because removing entries while iterating
            // with for-each would throw ConcurrentModificationException. Clearing it means the
            // same ways are not recalculated on the next load.
            routeEditorPanel.pendingWays.clear()
        }
    }

    override fun onDataLoadingFinished() {
        when (type) {
            // Type 15 tells the fast map activity that graph data has finished loading.
            15 -> {
                (target as FastMapActivity).onGraphDataLoaded()
            }
            else -> {
                (target as HotelCallbackAdapter).activity as RouteActivity
            }
        }
    }

    override fun onSubscribe(disposable: Disposable) {}
    override fun onError(error: Throwable) {}
    override fun onNext(value: Any) {
        when (type) {
            // Type 19 handles a scanned QR response inside the partner-loading activity.
            19 -> {
                val responseHolder = value as ResponseHolder<*>
                val response = responseHolder.response as QRResponseDataHolder?
                if (response == null || responseHolder.responseCode != null) {
                    AGActionBarActivity.showToast((target as HotelInfoParentForLoadPartnerActivity).getString(R.string.cant_open_qr))
                    (target as HotelInfoParentForLoadPartnerActivity).finish()
                    return
                }
                val hotelId = response.hotelId
                val dialogManager = DialogManagerHolder.instance
                // The hotel id "-1" leads to a one-button dialog whose click is handled by
                // DialogClickListener code 16. No destination logic runs on this path.
                if (hotelId != null && hotelId == "-1") {
                    dialogManager!!.createOneButtonDialog(
                        (target as HotelInfoParentForLoadPartnerActivity).instance,
                        (target as HotelInfoParentForLoadPartnerActivity).getString(R.string.hotels_title_without_mrs),
                        (target as HotelInfoParentForLoadPartnerActivity).getString(
                            R.string.hotels_address_without_mrs),
                        (target as HotelInfoParentForLoadPartnerActivity).getString(R.string.yes),
                        DialogClickListener(this, 16))!!.show()
                } else {
                    var destinationId = response.hotelDestinationId
                    // A null or empty destination id is replaced by a fixed default id, both in
                    // the response and locally, so the comparisons below never see an empty
                    // scanned id.
                    if (destinationId == null || destinationId.isEmpty()) {
                        response.hotelDestinationId = "6013cb190c0ab3a3829adfdc"
                        destinationId = "6013cb190c0ab3a3829adfdc"
                    }
                    val currentDestionationId = PreferenceStore.instance.getDestinationIdOrEmpty()
                    // The response is applied directly when the skip flag is set, when no
                    // destination is stored, or when the scanned destination matches the stored
                    // one. The skip flag is cleared here so the next scan is checked again.
                    if (AppData.getInstance()!!.isSkipAskingAfterScan || currentDestionationId == null || currentDestionationId.isEmpty() || destinationId == currentDestionationId) {
                        AppData.getInstance()!!.isSkipAskingAfterScan = false
                        (target as HotelInfoParentForLoadPartnerActivity).applyQrResponse(response)
                    } else {
                        // When both the stored and the scanned destinations differ from the
                        // default id, a stored answer decides the outcome. With no stored answer,
                        // the user is asked. For example, stored "A" and scanned "B" with no
                        // answer open the dialog.
                        if (currentDestionationId != "6013cb190c0ab3a3829adfdc" && destinationId != "6013cb190c0ab3a3829adfdc") {
                            if (AppData.getInstance()!!.answerYesOrNo == null) {
                                val destinationName = response.destinationName
                                val dialog = dialogManager!!.createTwoButtonDialog(
                                    (target as HotelInfoParentForLoadPartnerActivity).instance,
                                    "",
                                    (target as HotelInfoParentForLoadPartnerActivity).getString(R.string.ask_switch_hotel_2,
                                        if (destinationName != null) " " + (target as HotelInfoParentForLoadPartnerActivity).getString(R.string.at) + " " + destinationName else ""),
                                    (target as HotelInfoParentForLoadPartnerActivity).getString(R.string.yes_replace_text),
                                    (target as HotelInfoParentForLoadPartnerActivity).getString(R.string.no_replaced_text),
                                    DialogClickListener3(5, this, response),
                                    HotelDialogClickListener(this, currentDestionationId, response, 1),
                                    R.layout.dialog_two_buttons_qr)
                                // The dialog cannot be dismissed by touching outside it, so one of
                                // its two buttons has to handle the choice.
                                dialog.setCanceledOnTouchOutside(false)
                                dialog.show()
                            } else if (AppData.getInstance()!!.answerYesOrNo == "Yes") {
                                // A stored "Yes" is consumed and the scanned hotel is applied.
                                AppData.getInstance()!!.answerYesOrNo = null
                                (target as HotelInfoParentForLoadPartnerActivity).applyQrResponse(response)
                            } else {
                                // Any other stored answer is consumed. The QR data is then
                                // requested again for the current destination with the scanned
                                // hotel id. The skip flag set here makes the response to that
                                // request take the direct-apply branch above.
                                AppData.getInstance()!!.answerYesOrNo = null
                                val qrData = QRData(currentDestionationId, response.hotelId)
                                AppData.getInstance()!!.isSkipAskingAfterScan = true
                                (target as HotelInfoParentForLoadPartnerActivity).requestQrData(qrData)
                            }
                        } else if (currentDestionationId != "6013cb190c0ab3a3829adfdc") {
                            // Only the scanned destination is the default id, so the hotel is
                            // re-requested under the current destination with the skip flag set,
                            // without asking the user.
                            val qrData = QRData(currentDestionationId, response.hotelId)
                            AppData.getInstance()!!.isSkipAskingAfterScan = true
                            (target as HotelInfoParentForLoadPartnerActivity).requestQrData(qrData)
                        } else {
                            // The stored destination is the default id, so the scanned response is
                            // applied directly.
                            AppData.getInstance()!!.isSkipAskingAfterScan = false
                            (target as HotelInfoParentForLoadPartnerActivity).applyQrResponse(response)
                        }
                    }
                }
            }
            else -> {
                // Every other type handles a scan on the start page activity.
                val responseHolder = value as ResponseHolder<*>
                val response = responseHolder.response as QRResponseDataHolder?
                val hotelInfoStartPageActivity = target as HotelInfoStartPageActivity
                // A null body is logged with a synthetic exception. The page then shows the
                // fallback header, unless it was opened from the menu, and loads startup data.
                if (response == null) {
                    Log.e("MultiTypeListener", "Scan failed", RuntimeException("QRResponseDataHolder response = NULL"))
                    val fallbackGroup = hotelInfoStartPageActivity.findViewById<TextView?>(R.id.fallback_group_header)
                    if (fallbackGroup != null && !hotelInfoStartPageActivity.fromMenu) {
                        fallbackGroup.visibility = View.VISIBLE
                    }
                    hotelInfoStartPageActivity.loadStartupData()
                    return
                }
                val hotelId = response.getHotelId()
                val destinationId = response.getDestinationId()
                val query = response.getQuery()
                // A query takes precedence over the destination id. Substrings are tested in
                // order, so a query containing both "footprint_" and "destination_" is treated as
                // a footprint. Any query matching none of the patterns opens as a point QR.
                if (query != null) {
                    try {
                        if (query.contains("footprint_")) {
                            FootprintHelper.storeFootprintQR(query)
                            hotelInfoStartPageActivity.openMyVisitors()
                        } else if (query.contains("destination_") && query.contains("node_")) {
                            hotelInfoStartPageActivity.openDestinationLink(query)
                        } else if (query.contains("destination_") && query.contains("poi_")) {
                            hotelInfoStartPageActivity.openPoiLink(query)
                        } else {
                            hotelInfoStartPageActivity.openPointQr(query)
                        }
                    } catch (e: Exception) {
                        // Any exception from the link handlers falls back to the same
                        // header-and-startup path as a null body.
                        val fallbackGroup = hotelInfoStartPageActivity.findViewById<TextView?>(R.id.fallback_group_header)
                        if (fallbackGroup != null && !hotelInfoStartPageActivity.fromMenu) {
                            fallbackGroup.visibility = View.VISIBLE
                        }
                        hotelInfoStartPageActivity.loadStartupData()
                    }
                } else if (destinationId == null) {
                    val fallbackGroup = hotelInfoStartPageActivity.findViewById<TextView?>(R.id.fallback_group_header)
                    if (fallbackGroup != null && !hotelInfoStartPageActivity.fromMenu) {
                        fallbackGroup.visibility = View.VISIBLE
                    }
                    // In city grid mode outside the menu, the fallback group is also shown, with a
                    // transparent background, together with its header text.
                    if (hotelInfoStartPageActivity.useCityGrid && !hotelInfoStartPageActivity.fromMenu) {
                        val fallbackGroup1 = hotelInfoStartPageActivity.findViewById<RelativeLayout?>(R.id.fallback_group)
                        if (fallbackGroup1 != null) {
                            fallbackGroup1.visibility = View.VISIBLE
                            fallbackGroup1.setBackgroundColor(Color.TRANSPARENT)
                        }
                        val fallbackGroupText = hotelInfoStartPageActivity.findViewById<TextView?>(R.id.fallback_group_header_text)
                        if (fallbackGroupText != null) {
                            fallbackGroupText.visibility = View.VISIBLE
                        }
                    }
                    hotelInfoStartPageActivity.loadStartupData()
                } else {
                    // The hotel id is assigned only when present, so a null hotel id leaves any
                    // earlier hotelIdFromLink value in place before the cities are loaded in the
                    // mode named by the string argument.
                    try {
                        hotelInfoStartPageActivity.destinationIdFromLink = destinationId
                        if (hotelId != null) {
                            hotelInfoStartPageActivity.hotelIdFromLink = hotelId
                        }
                        hotelInfoStartPageActivity.loadCitiesWithScanned("PUT_ONLY_IN_CASH_AND_GO_TO_CITY_HOTEL")
                    } catch (e: Exception) {
                        val fallbackGroup = hotelInfoStartPageActivity.findViewById<TextView?>(R.id.fallback_group_header)
                        if (fallbackGroup != null && !hotelInfoStartPageActivity.fromMenu) {
                            fallbackGroup.visibility = View.VISIBLE
                        }
                        hotelInfoStartPageActivity.loadStartupData()
                    }
                }
            }
        }
    }

    override fun onPathCalculated(points: ArrayList<LatLng>?, distance: Double, time: Long) {
        // Type 15 draws the path on the fast map. Every other type draws it on the route activity
        // reached through the adapter.
        when (type) {
            15 -> {
                val fastMapActivity = target as FastMapActivity
                // The pending path dialog is dismissed and cleared before the result is shown,
                // whether or not a path was found.
                if (fastMapActivity.pathDialog != null) {
                    fastMapActivity.pathDialog!!.dismiss()
                    fastMapActivity.pathDialog = null
                }
                for (remove in AppData.getInstance()!!.transportPaths) {
                    (fastMapActivity.mapView as VtmMapViewAdapter).removeRoute(remove)
                }
                // Each list is cleared only after its removal loop finishes, which avoids
                // ConcurrentModificationException, and leaves the map and AppData without
                // transport overlays.
                AppData.getInstance()!!.transportPaths.clear()
                for (remove in AppData.getInstance()!!.transportMarkers) {
                    (fastMapActivity.mapView as VtmMapViewAdapter).removeMarker(remove)
                }
                AppData.getInstance()!!.transportMarkers.clear()
                if (points == null) {
                    fastMapActivity.showTimedDialog(
                        3000L,
                        fastMapActivity.getString(R.string.error_path_not_found))
                } else {
                    // The route is drawn as an anti-aliased red-to-ochre stroke ten pixels wide.
                    // It is stored in AppData so later calls can find and remove it.
                    val createRoutePolyline = RoutePolyline()
                    createRoutePolyline.points = points
                    val paint = Paint()
                    paint.color = fastMapActivity.resources.getColor(R.color.red_to_ochre, fastMapActivity.theme)
                    paint.isAntiAlias = true
                    paint.style = Paint.Style.STROKE
                    paint.strokeWidth = 10.0f
                    createRoutePolyline.paint = paint
                    AppData.getInstance()!!.calculatedRoutePath = createRoutePolyline
                    (fastMapActivity.mapView as VtmMapViewAdapter).addRoute(createRoutePolyline)
                    fastMapActivity.mapView.invalidate()
                    // The distance is rounded to whole meters. For example, 1234.6 is shown as
                    // "1235 m" after the distance_trav text and a space.
                    fastMapActivity.showTimedDialog(
                        5000L,
                        fastMapActivity.getString(R.string.distance_trav) + " " + Math.round(distance) + " m")
                }
            }
            else -> {
                // With no points, only the error notice is shown and the method returns, so any
                // previously drawn route stays on the map.
                if (points == null) {
                    ((target as HotelCallbackAdapter).activity as RouteActivity).showTimedDialog(
                        3000L,
                        ((target as HotelCallbackAdapter).activity as RouteActivity).getString(R.string.error_path_not_found))
                    return
                }
                val destination = AppData.getInstance()!!.calculatedRoutePath
                // The previous calculated route is removed before the new one is added, which
                // leaves one calculated route on this map.
                if (destination != null) {
                    (((target as HotelCallbackAdapter).activity as RouteActivity).mapFragment.mapView as VtmMapViewAdapter).removeRoute(AppData.getInstance()!!.calculatedRoutePath)
                }
                val createRoutePolyline = RoutePolyline()
                createRoutePolyline.points = points
                val paint = Paint()
                paint.color = ((target as HotelCallbackAdapter).activity as RouteActivity).resources.getColor(R.color.red_to_ochre)
                paint.isAntiAlias = true
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = 10.0f
                createRoutePolyline.paint = paint
                AppData.getInstance()!!.calculatedRoutePath = createRoutePolyline
                (((target as HotelCallbackAdapter).activity as RouteActivity).mapFragment.mapView as VtmMapViewAdapter).addRoute(createRoutePolyline)
                ((target as HotelCallbackAdapter).activity as RouteActivity).mapFragment.mapView.invalidate()
                ((target as HotelCallbackAdapter).activity as RouteActivity).showTimedDialog(
                    5000L,
                    ((target as HotelCallbackAdapter).activity as RouteActivity).getString(
                        R.string.distance_trav) + " " + Math.round(distance) + " m")
            }
        }
    }

    override fun onPathCalculatedWithErrors() {
        // Only type 15 reacts: it closes the path dialog and shows the not-found notice for three
        // seconds. Every other type returns without changes.
        when (type) {
            15 -> {
                val fastMapActivity = target as FastMapActivity
                if (fastMapActivity.pathDialog != null) {
                    fastMapActivity.pathDialog!!.dismiss()
                    fastMapActivity.pathDialog = null
                }
                fastMapActivity.showTimedDialog(
                    3000L,
                    fastMapActivity.getString(R.string.error_path_not_found))
            }
            else -> return
        }
    }

    override fun toString(): String {
        // Type 4 describes itself through its LatLng target; every other type uses the default
        // Object description.
        return when (type) {
            4 -> (target as LatLng).toString()
            else -> super.toString()
        }
    }

    companion object {
        @JvmField
        @Volatile
        var instance: MultiTypeListener? = null
    }
}
