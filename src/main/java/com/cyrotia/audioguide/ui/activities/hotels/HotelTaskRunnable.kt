package com.cyrotia.audioguide.ui.activities.hotels

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.cyrotia.audioguide.data.couch.data.Comment
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity
import com.cyrotia.audioguide.ui.activities.ImageDownloadCallback
import app.tasks3.DeferredActionTask
import app.image.ImageDownloader
import events.ListenerEntry
import events.ListenerRegistry
import events.RequestHolder
import events.RequestToken
import handlers.HandlerFactory
import image.ImageLoadRequest
import lock.LockContext
import lock.Waiting
import crashlog.FileLogger
import app.tasks4.ScopedLock
import startup.DelayedLaunchTask
import tokens.NSpec
import work.TokenDispatcher
import work.WorkKey
import java.util.Random
import kotlin.math.max

/**
 * Runs one of eight actions chosen by k. t1 and t2 are cast to the types that action expects, so a
 * mismatched pair fails with ClassCastException when run. Codes 0 to 6 map to run0 to run6, and
 * any other value runs run7.
 */
class HotelTaskRunnable : Runnable {
    val k: Int
    val t1: Any?
    val t2: Any?

    constructor(k: Int, t1: Any?, t2: Any?) {
        this.k = k
        this.t1 = t1
        this.t2 = t2
    }

    override fun run() {
        when (k) {
            0 -> {
                run0()
            }
            1 -> {
                run1()
            }
            2 -> {
                run2()
            }
            3 -> {
                run3()
            }
            4 -> {
                run4()
            }
            5 -> {
                run5()
            }
            6 -> {
                run6()
            }
            else -> {
                run7()
            }
        }
    }

    private fun run0() {
        val t = t1 as DeferredActionTask
        val activity = t.target as HotelInfoPOICommentsGridActivity
        activity.openCommentInGrid(t2 as Comment)
    }

    private fun run1() {
        val t = t1 as DeferredActionTask
        val activity = t.target as HotelInfoPOIGridActivity
        activity.showComment(t2 as Comment)
    }

    private fun run2() {
        val lock = t1 as ScopedLock
        val task = t2 as Runnable
        // The lock is released even when the task throws, so a failing task cannot leave it held.
        try {
            task.run()
        } finally {
            lock.release()
        }
    }

    private fun run3() {
        // Both branches give a handler on the main looper, so the launch task always runs on the
        // main thread.
        val handler = if (Build.VERSION.SDK_INT >= 28) {
            HandlerFactory.create(Looper.getMainLooper())
        } else {
            Handler(Looper.getMainLooper())
        }
        // Start after five seconds plus a random delay of up to one second
        val nextInt = Random().nextInt(max(1000, 1))
        handler.postDelayed(DelayedLaunchTask(t2 as Context, 1), (nextInt + 5000).toLong())
    }

    private fun run4() {
        val downloader = (t1 as ImageDownloadCallback).downloader as ImageDownloader
        val drawable = t2 as Drawable?

        // The downloader's request is read anew at each use
        fun request() = downloader.request as ImageLoadRequest

        // A null drawable means the download failed and takes the reporting branch below.
        if (drawable != null) {
            val loadRequest = request()
            val imageView = loadRequest.imageView
            if (imageView != null) {
                // With a resize target and keepSize off, the image becomes the view's background
                // and the view's height is recomputed. Otherwise it is set as the image content.
                if (loadRequest.resizeTarget != null && !loadRequest.keepSize) {
                    imageView.background = drawable
                    // Keeps the drawable's aspect ratio at the view's current width
                    val height = drawable.intrinsicHeight.toFloat() / drawable.intrinsicWidth *
                            request().imageView!!.width
                    request().imageView!!.layoutParams.height = height.toInt()
                } else {
                    imageView.setImageDrawable(drawable)
                    // A missing image is marked by tagging the view with 404.
                    if (downloader.notFound) {
                        try {
                            request().imageView!!.tag = 404
                        } catch (e: Exception) {
                            FileLogger.error("ImgDowInThread", "Exception!", e)
                        }
                    } else if (request().imageView!!.tag != null) {
                        try {
                            request().imageView!!.setTag(2131427345, "loaded")
                        } catch (e: Exception) {
                            FileLogger.error("ImgDowInThread", "Exception!", e)
                        }
                    }
                    request().imageView!!.invalidate()
                }
                val cacheRequest = request()
                if (cacheRequest.drawableCache != null) {
                    // The cache key is the text after the last "/". For example, "a/b/c.jpg" is
                    // stored as "c.jpg". When there is no slash, or the only one is at index 0,
                    // the whole URL is the key.
                    val lastIndexOf = cacheRequest.url!!.lastIndexOf("/")
                    val fileName = if (lastIndexOf > 0) {
                        request().url!!.substring(lastIndexOf + 1)
                    } else {
                        request().url
                    }
                    request().drawableCache!!.put(fileName, drawable)
                }
                val mapRequest = request()
                val mapView = mapRequest.mapView
                // The map is refreshed only when refreshMap is set. A city takes precedence over a
                // point.
                if (mapView != null && mapRequest.refreshMap) {
                    val city = mapRequest.city
                    if (city != null) {
                        mapView.showCity(city)
                    } else {
                        val point = mapRequest.point
                        if (point != null) {
                            mapView.showPoint(point)
                        }
                    }
                }
            } else {
                val backgroundView = loadRequest.backgroundView
                if (backgroundView != null) {
                    backgroundView.background = drawable
                    request().backgroundView!!.invalidate()
                    val mapRequest = request()
                    val mapView = mapRequest.mapView
                    if (mapView != null && mapRequest.refreshMap) {
                        val city = mapRequest.city
                        if (city != null) {
                            mapView.showCity(city)
                        } else {
                            val point = mapRequest.point
                            if (point != null) {
                                mapView.showPoint(point)
                            }
                        }
                    }
                }
            }
        } else {
            val map = HashMap<String, Any?>()
            // The missing file is reported before the view is updated.
            map["FileNotFound"] = request().sourceName()
            AGActionBarActivity.reportEvent(map)
            val failedRequest = request()
            val imageView = failedRequest.imageView
            // A failed load is marked on the view only when the request has no resize target.
            if (imageView != null && failedRequest.resizeTarget == null) {
                if (imageView.tag != null) {
                    try {
                        request().imageView!!.setTag(2131427345, "exception")
                    } catch (e: Exception) {
                        FileLogger.error("ImgDowInThread", "Exception!", e)
                    }
                }
                request().imageView!!.invalidate()
            }
        }
    }

    private fun run5() {
        val registry = t1 as ListenerRegistry
        val key = t2 as WorkKey
        // Every listener gets the key and false while the registry lock is held. The size is read
        // once, before the loop.
        synchronized(registry.lock) {
            val listeners = registry.listeners
            val size = listeners.size
            var i = 0
            while (i < size) {
                val item = listeners[i]
                i++
                (item as ListenerEntry).dispatch(key, false)
            }
        }
    }

    private fun run6() {
        val holder = t1 as RequestHolder
        val future = t2 as LockContext
        // The future is cancelled, with interruption allowed, only while the holder is still in
        // the Waiting state.
        if (holder.state.value is Waiting) {
            future.cancel(true)
        }
    }

    private fun run7() {
        val k = t1 as NSpec
        val c = t2 as RequestToken
        val a = k.cache as TokenDispatcher
        a.dispatchToken(c, 3)
    }
}
