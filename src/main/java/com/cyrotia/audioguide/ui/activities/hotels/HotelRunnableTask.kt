package com.cyrotia.audioguide.ui.activities.hotels

import android.database.sqlite.SQLiteException
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.viewpager.widget.ViewPager
import appbar.ToolbarMenuHost
import callbacks.ActivityHolder
import collections.IdSet
import com.github.rtoshiro.view.video.FullscreenVideoLayout
import com.cyrotia.audioguide.R
import com.cyrotia.audioguide.data.AppData
import com.cyrotia.audioguide.data.couch.CommentHelper
import com.cyrotia.audioguide.data.couch.data.Comment
import com.cyrotia.audioguide.data.hotels.HelpData
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter
import com.cyrotia.mtg.model.mobile.LatLng
import com.cyrotia.mtg.model.mobile.Tracker
import com.cyrotia.utils.hotels.HotelCallbackAdapter
import com.cyrotia.utils.hotels.HttpRequestHelper
import connection.PooledConnection
import app.ui.dialog.DialogManagerHolder
import app.dispatch.TaskRunnable
import grid.GridItemClickCallback
import help.HelpBalloonHelper
import help.HelpTarget
import imagecache.ByteBufferPool
import crashlog.FileLogger
import okhttp3.ConnectionPool
import app.prefs.PreferenceStore
import room.InvalidationTracker
import app.monitor.AppState
import video.FullscreenVideoView
import app.listeners.DialogButtonListener
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max
import kotlin.math.min

/**
 * Runnable that performs one of several tasks on [target], selected by [taskId].
 */
class HotelRunnableTask(
    val target: Any,
    val taskId: Int
) : Runnable {
    override fun run() {
        when (taskId) {
            0 -> {
                val pdfView = (target as ActivityHolder).activity as HotelInfoInformationActivity
                pdfView.pdfProgressView = pdfView.findViewById<View?>(R.id.hotel_temp_pdf_webview) as TextView?
                pdfView.pdfProgressView?.setVisibility(View.GONE)
                run {
                    if (pdfView.pdfRenderTimer != null) {
                        pdfView.pdfRenderTimer.cancel()
                        pdfView.pdfRenderTimer = null
                    }
                }
                val msg = pdfView.getString(2131886769)
                val manager = DialogManagerHolder.instance.createDialog(
                    pdfView.instance,
                    pdfView.getString(2131886864),
                    msg,
                    pdfView.getString(android.R.string.cancel),
                    DialogButtonListener(18)
                )
                // The dialog closes only through its button, not by touching outside it.
                manager.setCanceledOnTouchOutside(false)
                manager.show()
            }

            1 -> {
                try {
                    val helpData = HttpRequestHelper.sendHttpRequest(
                        "https://tours.example/rest/site/howitworks/" + PreferenceStore.instance.currentLanguage,
                        "", Array<HelpData>::class.java, false
                    )
                    val activity = (target as HotelInfoIntroFromMenuActivity).activity
                    // The fetched help data is handed to the UI thread. A failed request is only
                    // logged, and no UI callback runs.
                    activity.runOnUiThread(TaskRunnable(29, this, helpData))
                } catch (e: Exception) {
                    FileLogger.logErrorWithThrowable("HotelInfoIntroFromMenuActivity", "Exception!!!", e)
                }
            }

            2 -> {
                // Collapsing to height 0 and GONE, then restoring WRAP_CONTENT and VISIBLE, forces
                // the description to be measured and laid out again.
                run {
                    (target as LayoutListener)
                        .activity.descriptionView
                        .setLayoutParams(FrameLayout.LayoutParams(-1, 0))
                    (target as LayoutListener).activity.descriptionView
                        .setVisibility(View.GONE)
                    (target as LayoutListener).activity.descriptionView
                        .setLayoutParams(FrameLayout.LayoutParams(-1, -2))
                    (target as LayoutListener).activity.descriptionView
                        .setVisibility(View.VISIBLE)
                }
            }

            3 -> {
                run {
                    val progress = AppData.getInstance()
                        .getLoadedPdfProgress((target as HotelPdfTask).fileName)

                    // A file with no recorded progress is registered at 0, so later runs find an
                    // entry.
                    val progressValue = if (progress != null) progress.get() else {
                        AppData.getInstance()
                            .setLoadedPdfProgress((target as HotelPdfTask).fileName, AtomicInteger(0))
                        0
                    }
                    if (progressValue >= 100) {
                        // The timer is nulled here, which makes opening the PDF one-shot even if
                        // this runs again.
                        if (((target as HotelPdfTask).activity as HotelInfoPdfViewActivity).loadingTimer != null) {
                            ((target as HotelPdfTask).activity as HotelInfoPdfViewActivity).loadingTimer.cancel()
                            ((target as HotelPdfTask).activity as HotelInfoPdfViewActivity).loadingTimer = null
                            ((target as HotelPdfTask).activity as HotelInfoPdfViewActivity).loadingLayout.visibility = View.GONE
                            try {
                                val file = File(
                                    AppState.getStoragePath() + File.separator + "RESTImageCache" + File.separator + (target as HotelPdfTask).fileName
                                )
                                ((target as HotelPdfTask).activity as HotelInfoPdfViewActivity).pdfRenderer = PdfRenderer(
                                    ParcelFileDescriptor.open(file, 268435456)
                                )
                                ((target as HotelPdfTask).activity as HotelInfoPdfViewActivity).showPdfPage()
                                // Page navigation buttons appear only for documents with more than
                                // one page.
                                if (((target as HotelPdfTask).activity as HotelInfoPdfViewActivity).pdfRenderer.pageCount > 1) {
                                    ((target as HotelPdfTask).activity as HotelInfoPdfViewActivity).nextButton.visibility = View.VISIBLE
                                    ((target as HotelPdfTask).activity as HotelInfoPdfViewActivity).prevButton.visibility = View.VISIBLE
                                }
                            } catch (e: Exception) {
                                FileLogger.logErrorWithThrowable("HotelInfoPdfViewActivity", "Exception!!!", e)
                            }
                        }
                    }
                }
            }

            4 -> {
                (target as HotelInfoTakePhotoActivity).apply {
                    try {
                        // Autofocus is requested only while the activity is active. Failures are
                        // ignored, so a busy or released camera does not crash the task.
                        if (active) {
                            cameraPreview.camera.autoFocus(errorCallback)
                        }
                    } catch (ignored: Exception) {
                        // Autofocus failures are ignored.
                    }
                }
            }

            5 -> {
                with(target as JournalPlaybackActivity) {
                    if (!playbackFinished) {
                        loadingView.visibility = View.GONE

                        currentTracker = trackers[trackerIndex] as Tracker

                        val currentTracker = currentTracker as Tracker
                        // A coordinate of 0 in either lat or lng is treated as having no position.
                        val latLng: LatLng? = if (currentTracker.lat != 0.0 && currentTracker.lng != 0.0) {
                            LatLng(currentTracker.lat, currentTracker.lng)
                        } else {
                            null
                        }
                        // The map recentres on the first tracker and on every start tracker, once
                        // per segment.
                        if (trackerIndex == 0 || currentTracker.type === Tracker.TYPE.start) {
                            mapCentered = false
                        }
                        if (!mapCentered && latLng != null) {
                            (mapHolder.view as VtmMapViewAdapter).animateMapTo(latLng, null, 0)
                            mapCentered = true
                        }
                        var mediaShown = false
                        if (currentTracker.type === Tracker.TYPE.comment) {
                            val comment = commentsByTime[currentTracker.time]
                            if (comment != null) {
                                if (comment.mimeType === Comment.CommentMimeType.PHOTO) {
                                    playAudio(comment.id + "-tablet.jpg", CommentHelper.formatDate(comment.date), null)
                                    // Photos stay on screen for 3 seconds before the next tick.
                                    handler.postDelayed(tick, 3000L)
                                    mediaShown = true
                                } else if (comment.mimeType === Comment.CommentMimeType.VIDEO) {
                                    // Video and audio schedule no tick here. The completion
                                    // listener drives the next step.
                                    videoView.setOnCompletionListener(JournalCompletionListener(this, 0))
                                    videoView.setVideoStream(
                                        AppData.getInstance().getVideoResourceInputStream(comment.id),
                                        null
                                    )
                                    audioView.visibility = View.GONE
                                    mapHolder.view.visibility = View.GONE
                                    videoView.visibility = View.VISIBLE
                                    videoView.alpha = 1.0f
                                    videoView.seekTo(seekPosition)
                                    videoView.start()
                                    mediaShown = true
                                } else if (comment.mimeType === Comment.CommentMimeType.AUDIO) {
                                    videoView.setOnCompletionListener(JournalCompletionListener(this, 1))
                                    videoView.setVideoStream(
                                        AppData.getInstance().getVideoResourceInputStream(comment.id),
                                        null
                                    )
                                    audioView.visibility = View.VISIBLE
                                    videoView.visibility = View.VISIBLE
                                    // Audio plays through the invisible video view, and audioView
                                    // is shown instead.
                                    videoView.alpha = 0.0f
                                    videoView.seekTo(seekPosition)
                                    videoView.start()
                                    mediaShown = true
                                }
                            }
                        } else if (currentTracker.type === Tracker.TYPE.poi && currentTracker.objectId != null) {
                            val pOIData = AppData.getInstance().getPoiById(currentTracker.objectId)

                            if (pOIData != null && pOIData.photoSets != null && pOIData.photoSets.isNotEmpty()) {
                                val photoSet = pOIData.photoSets[0]
                                if (photoSet.tabletUrl != null && !photoSet.tabletUrl.isEmpty()) {
                                    playAudio(photoSet.tabletUrl, pOIData.poi.title, "poi")
                                    handler.postDelayed(tick, 3000L)
                                    mediaShown = true
                                }
                            }
                        }
                        if (latLng != null) {
                            updateMap()
                            // Trackers without media advance after 200 ms. Trackers without a
                            // position schedule nothing here.
                            if (!mediaShown) {
                                handler.postDelayed(tick, 200L)
                            }
                        }
                        showTracker(trackerIndex + 1)
                        // After advancing, a trackerIndex of 0 marks the end of playback and swaps
                        // the play icon.
                        if (trackerIndex == 0) {
                            playbackFinished = true
                            playIcon.setImageResource(2131231820)
                        }
                    }
                }
            }

            6 -> {
                with(target as SlideShowVideoHelpActivity) {
                    val videoView = currentPageHolder.video
                    if (videoView != null && videoView.isPlaying) {
                        val currentPosition = videoView.currentPosition
                        val duration = videoView.duration
                        // The seek bar max is reset only when the duration differs, avoiding
                        // needless updates on every tick.
                        if (currentPageHolder.seekBar.max != duration) {
                            currentPageHolder.seekBar.max = duration
                        }
                        currentPageHolder.seekBar.progress = currentPosition
                        currentPageHolder.timeView.text =
                            SlideShowVideoHelpActivity.formatTime(this, currentPosition.toLong())
                        // The update reschedules itself every 500 ms only while the video is
                        // playing, so it stops once playback pauses or there is no video.
                        handler.postDelayed(positionUpdater, 500L)
                    }
                }
            }

            7 -> {
                run {
                    // Lays out the help overlay around the target bounds and starts its animation.
                    val position = IntArray(2)
                    // anchor.bounds are in screen coordinates. They are shifted by the view's own
                    // screen position so targetRect becomes view-local. Missing bounds throw
                    // rather than drawing at a wrong place.
                    val listener = target as HelpTarget
                    val view = listener.view
                    val targetRect = view.targetRect
                    val bounds = listener.anchor.bounds
                        ?: throw IllegalStateException("Requesting bounds that are not set! Make sure your target is ready")
                    targetRect.set(bounds)
                    view.getLocationOnScreen(position)
                    view.targetRect.offset(-position[0], -position[1])
                    val boundingParent = listener.boundingParent
                    if (boundingParent != null) {
                        val windowManager = listener.context.getSystemService("window") as WindowManager
                        val metrics = DisplayMetrics()
                        windowManager.defaultDisplay.getMetrics(metrics)
                        val windowRect = Rect()
                        boundingParent.getWindowVisibleDisplayFrame(windowRect)
                        val parentPosition = IntArray(2)
                        boundingParent.getLocationInWindow(parentPosition)
                        if (listener.overrideTop) {
                            windowRect.top = parentPosition[1]
                        }
                        if (listener.overrideBottom) {
                            windowRect.bottom = boundingParent.height + parentPosition[1]
                        }
                        // With clamping, the visible frame is limited to the range from 0 to the
                        // display height in pixels.
                        if (listener.clampToScreen) {
                            view.topBoundary = max(0, windowRect.top)
                            view.bottomBoundary = min(windowRect.bottom, metrics.heightPixels)
                        } else {
                            view.topBoundary = windowRect.top
                            view.bottomBoundary = windowRect.bottom
                        }
                    }
                    view.requestFocus()
                    view.textRect = view.textBounds
                    val outerCenter = view.outerCircleCenterPoint
                    view.outerCenter = outerCenter
                    val x = outerCenter[0]
                    val y = outerCenter[1]
                    val textRect = view.textRect
                    val centerX = view.targetRect.centerX()
                    val centerY = view.targetRect.centerY()
                    // The target area is a square around the target centre, half-width 1.1 ×
                    // radius. For example, radius 40 gives 44, an 88×88 square.
                    val inset = (view.radius * 1.1f).toInt()
                    val targetArea = Rect(centerX, centerY, centerX, centerY)
                    targetArea.inset(-inset, -inset)
                    // The outer circle reaches whichever of the text rect and the target area is
                    // farther from its centre, plus offset, so it encloses both.
                    view.outerRadius = max(
                        HelpBalloonHelper.distanceToRect(x, y, textRect),
                        HelpBalloonHelper.distanceToRect(x, y, targetArea)
                    ) + view.offset
                    // The animator is started only once. Repeated layouts while it runs only
                    // update the geometry.
                    if (!view.animating) {
                        view.showing = false
                        view.animator.start()
                        view.animating = true
                    }
                }
            }

            8 -> {
                run {
                    val host = target as ToolbarMenuHost
                    val callback = host.callback

                    val popupMenu = host.menu()

                    val menuBuilder = popupMenu as? MenuBuilder

                    // Item-change dispatch is paused while the menu is rebuilt and resumed in
                    // finally, even if a callback throws.
                    menuBuilder?.stopDispatchingItemsChanged()
                    try {
                        popupMenu.clear()
                        // If either callback returns false, the menu is cleared so no half-built
                        // menu is shown. onPreparePanel is skipped when creation fails.
                        if (!callback.onCreatePanelMenu(0, popupMenu) ||
                            !callback.onPreparePanel(0, null, popupMenu)
                        ) {
                            popupMenu.clear()
                        }
                    } finally {
                        menuBuilder?.startDispatchingItemsChanged()
                    }
                }
            }

            9 -> {
                // Collects invalidated tables and notifies the registered observers.
                with(target as InvalidationTracker) {

                    // The read lock is held across the check and the query. It is released in
                    // finally even when the database throws.
                    val readLock = database.readWriteLock.readLock()
                    readLock.lock()
                    var invalidatedTableIds: Set<Int> = emptySet()

                    try {
                        // The compareAndSet consumes the pending flag, so concurrent runs perform
                        // at most one refresh per request.
                        if (!isRunnable || !pendingRefresh.compareAndSet(true, false)) {
                            return@with
                        }
                        // Nothing is read while the writable database is already inside a
                        // transaction.
                        if (database.openHelper.writable.inTransaction()) {
                            return@with
                        }
                        val writableDatabase = database.openHelper.writable
                        writableDatabase.beginTransaction()
                        try {
                            invalidatedTableIds = collectInvalidatedIds()
                            writableDatabase.setTransactionSuccessful()
                        } finally {
                            writableDatabase.endTransaction()
                        }
                    } catch (e: IllegalStateException) {
                        Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e)
                        invalidatedTableIds = emptySet()
                    } catch (e: SQLiteException) {
                        Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e)
                        invalidatedTableIds = emptySet()
                    } finally {
                        readLock.unlock()
                    }
                    // Observers are called only after the read lock is released, under the
                    // observerMap lock so registration cannot change during iteration.
                    if (invalidatedTableIds.isNotEmpty()) {
                        synchronized(observerMap) {
                            val iterator = observerMap.iterator()
                            while (iterator.hasNext()) {
                                iterator.next().value.onTablesInvalidated(invalidatedTableIds)
                            }
                        }
                    }
                }
            }

            10 -> while (true) {
                // Evicts idle connections and waits until the next cleanup is due.
                val pool = target as ConnectionPool
                val nanoTime = System.nanoTime()
                var waitNanos = 0L
                var evicted: PooledConnection? = null
                synchronized(pool) {
                    var longestIdleConnection: PooledConnection? = null
                    // Starts at Long.MIN_VALUE so the first idle connection always becomes the
                    // candidate. If nothing is idle it stays below any keep-alive, and no eviction
                    // happens.
                    var longestIdleDurationNs = Long.MIN_VALUE
                    var idleConnectionCount = 0
                    var inUseConnectionCount = 0
                    for (connection in pool.connections) {
                        // A connection with live allocations counts as in use and is never evicted
                        // by this pass.
                        if (pool.pruneAndGetAllocationCount(connection, nanoTime) > 0) {
                            inUseConnectionCount++
                            continue
                        }
                        idleConnectionCount++
                        val idleDurationNs = nanoTime - connection.idleAtNanos
                        if (idleDurationNs > longestIdleDurationNs) {
                            longestIdleConnection = connection
                            longestIdleDurationNs = idleDurationNs
                        }
                    }
                    val keepAliveDurationNs = pool.keepAliveDurationNs
                    // Eviction happens when the longest-idle connection has reached keep-alive, or
                    // when there are more idle connections than maxIdleConnections allows.
                    if (longestIdleDurationNs < keepAliveDurationNs && idleConnectionCount <= pool.maxIdleConnections) {
                        if (idleConnectionCount > 0) {
                            // For example, with a 5 minute keep-alive and a 2 minute longest idle,
                            // the wait is 3 minutes, which is exactly when that connection
                            // expires.
                            waitNanos = keepAliveDurationNs - longestIdleDurationNs
                        } else if (inUseConnectionCount > 0) {
                            waitNanos = keepAliveDurationNs
                        } else {
                            // With an empty pool, cleanupRunning is cleared under the lock and the
                            // loop returns. The -1 marks that exit.
                            pool.cleanupRunning = false
                            waitNanos = -1L
                        }
                    } else {
                        pool.connections.remove(longestIdleConnection)
                        evicted = longestIdleConnection
                    }
                }
                val connectionToClose = evicted
                if (connectionToClose != null) {
                    // The socket is closed outside the pool lock so closing cannot block other
                    // pool users. The wait is reset to 0 so the next pass rescans immediately.
                    ByteBufferPool.closeQuietly(connectionToClose.socket)
                    waitNanos = 0L
                }
                if (waitNanos == -1L) {
                    return
                }
                if (waitNanos > 0L) {
                    // Object.wait takes millis plus a sub-millisecond nano part. For example,
                    // 1,500,000 ns becomes 1 ms and 500,000 ns.
                    val waitMillis = waitNanos / 1000000L
                    val remainingNanos = waitNanos - (1000000L * waitMillis)
                    synchronized(pool) {
                        // An interrupt only cuts the wait short, and the loop recomputes the
                        // timing.
                        try {
                            (pool as java.lang.Object).wait(waitMillis, remainingNanos.toInt())
                        } catch (ignored: InterruptedException) {
                        }
                    }
                }
            }

            11 -> {
                run {
                    (target as FullscreenVideoLayout).h()
                    // Reposts this same task every 200 ms, so it repeats until removed from that
                    // handler.
                    FullscreenVideoLayout.O.postDelayed(this@HotelRunnableTask, 200L)
                }
            }

            12 -> {
                run {
                    with(target as FullscreenVideoView) {
                        val parent = getParent() as View?
                        if (parent != null) {
                            val ratio = initialMovieWidth.toFloat() / initialMovieHeight
                            val width = parent.width
                            val height = parent.height
                            val newWidth: Int
                            val newHeight: Int
                            // Fits the movie inside the parent while keeping its aspect ratio. For
                            // example, 1920×1080 in a 1080×1920 parent gives 1080×607. In a
                            // 2400×1080 parent it gives 1920×1080.
                            if (ratio > width.toFloat() / height.toFloat()) {
                                newHeight = (width / ratio).toInt()
                                newWidth = width
                            } else {
                                newWidth = (ratio * height).toInt()
                                newHeight = height
                            }
                            val layoutParams = videoView.layoutParams
                            layoutParams.width = newWidth
                            layoutParams.height = newHeight
                            videoView.layoutParams = layoutParams
                            Log.d(
                                "FullscreenVideoView",
                                "Resizing: initialMovieWidth: " + initialMovieWidth + " - initialMovieHeight: " + initialMovieHeight
                            )
                            Log.d("FullscreenVideoView", "Resizing: screenWidth: $width - screenHeight: $height")
                        }
                    }
                }
            }

            else -> {
                run {
                    // Any taskId not matched above is treated as a ViewPager task.
                    val viewPager = target as ViewPager
                    viewPager.setScrollState(0)
                    viewPager.q()
                }
            }

        }
    }

    /**
     * Reads the ids of invalidated tables from the modification log.
     */
    fun collectInvalidatedIds(): IdSet {
        // Reads the first column of every modification-log row still flagged as invalidated.
        with(target as InvalidationTracker) {
            var set = IdSet()
            database.query(HotelCallbackAdapter("SELECT * FROM room_table_modification_log WHERE invalidated = 1;")).use { query ->
                while (query.moveToNext()) {
                    set.add(query.getInt(0))
                }
            }
            val madeChanges = GridItemClickCallback.normalize(set)
            set = madeChanges
            // refreshCallback is required only when something changed. When it is null,
            // checkNotNull throws IllegalStateException.
            if (madeChanges.isNotEmpty()) {
                checkNotNull(refreshCallback) { "Required value was null." }
                requireNotNull(refreshCallback) { "Required value was null." }.notifyRefresh()
            }
            return set
        }
    }
}
