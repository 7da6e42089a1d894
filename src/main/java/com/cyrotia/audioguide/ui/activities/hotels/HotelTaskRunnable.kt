/*
 * Carries finished work back to hotel screens: comment openings for two grid activities, and the
 * result of an image download. For an image, the drawable goes to the request's image view or, if
 * there is none, to its background view. The image-view path may also store it in the drawable
 * cache by file name, and both views may refresh a city or country map marker. A null drawable is
 * reported under FileNotFound and marks the image view as failed. The ImageLoadRequest is read
 * again from the ClickListener's payload at each use rather than held once.
 */
package com.cyrotia.audioguide.ui.activities.hotels

import android.graphics.drawable.Drawable
import com.cyrotia.audioguide.R
import com.cyrotia.audioguide.data.couch.data.Comment
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity
import com.cyrotia.audioguide.ui.activities.ClickListener
import app.tasks3.DeferredActionTask
import app.image.ImageDownloader
import image.ImageLoadRequest
import crashlog.FileLogger

/**
 * Runs one of the actions chosen by kind: 0 opens a comment in the comments grid, 1 shows it in
 * the journal grid, 4 puts a downloaded image in place. source and payload are cast to the types
 * that action expects, so a mismatched pair fails with ClassCastException when run.
 */
class HotelTaskRunnable : Runnable {
    val kind: Int
    val source: Any?
    val payload: Any?

    constructor(kind: Int, source: Any?, payload: Any?) {
        this.kind = kind
        this.source = source
        this.payload = payload
    }

    /**
     * Kinds other than 0, 1 and 4 do nothing and raise no error.
     */
    override fun run() {
        when (kind) {
            0 -> {
                run0()
            }
            1 -> {
                run1()
            }
            4 -> {
                run4()
            }
        }
    }

    /**
     * Kinds 0 and 1 differ only in the activity type that the task's target is cast to.
     */
    private fun run0() {
        val t = source as DeferredActionTask
        val activity = t.target as HotelInfoPOICommentsGridActivity
        activity.openCommentInGrid(payload as Comment)
    }

    private fun run1() {
        val t = source as DeferredActionTask
        val activity = t.target as HotelInfoPOIGridActivity
        activity.openCommentInGrid(payload as Comment)
    }

    private fun run4() {
        // source carries both objects: its target is the downloader and its payload is the load
        // request.
        val downloader = (source as ClickListener).target as ImageDownloader
        val drawable = payload as Drawable?

        // The downloader's request is read anew at each use
        fun request() = (source as ClickListener).payload as ImageLoadRequest

        if (drawable != null) {
            val loadRequest = request()
            val imageView = loadRequest.imageView
            if (imageView != null) {
                // With a fallback URL and no fixed size, the drawable becomes the background and
                // the view is resized; otherwise it is set as the image content.
                if (loadRequest.fallbackUrl != null && !loadRequest.sizeFixed) {
                    imageView.background = drawable
                    // Keeps the drawable's aspect ratio at the view's current width
                    val height = drawable.intrinsicHeight.toFloat() / drawable.intrinsicWidth *
                            request().imageView!!.width
                    request().imageView!!.layoutParams.height = height.toInt()
                } else {
                    imageView.setImageDrawable(drawable)
                    // While the downloader is busy the view is tagged 404; otherwise a view that
                    // already has a plain tag gets its image state marked as loaded.
                    if (downloader.busy) {
                        try {
                            request().imageView!!.tag = 404
                        } catch (e: Exception) {
                            FileLogger.error("ImgDowInThread", "Exception!", e)
                        }
                    } else if (request().imageView!!.tag != null) {
                        try {
                            request().imageView!!.setTag(R.integer.tag_image_state, "loaded")
                        } catch (e: Exception) {
                            FileLogger.error("ImgDowInThread", "Exception!", e)
                        }
                    }
                    request().imageView!!.invalidate()
                }
                // Caching runs after either display branch, keyed by the URL's last path segment.
                val cacheRequest = request()
                if (cacheRequest.drawableCache != null) {
                    val lastIndexOf = cacheRequest.url!!.lastIndexOf("/")
                    // Example: "a/b/c.png" is cached as "c.png"; a URL with no slash, or whose
                    // only slash is at index 0 such as "/x.png", is used whole.
                    val fileName = if (lastIndexOf > 0) {
                        request().url!!.substring(lastIndexOf + 1)
                    } else {
                        request().url
                    }
                    request().drawableCache!!.put(fileName, drawable)
                }
                val mapRequest = request()
                val mapView = mapRequest.mapView
                // Markers refresh only when httpsFirst is set. A city takes precedence, and the
                // country is used only when the city is null.
                if (mapView != null && mapRequest.httpsFirst) {
                    val city = mapRequest.city
                    if (city != null) {
                        mapView.updateCityMarker(city)
                    } else {
                        val point = mapRequest.country
                        if (point != null) {
                            mapView.updateCountryMarker(point)
                        }
                    }
                }
            } else {
                // Without an image view, the background view gets the drawable if there is one.
                // This branch never caches, and a request with neither view does nothing.
                val backgroundView = loadRequest.backgroundView
                if (backgroundView != null) {
                    backgroundView.background = drawable
                    request().backgroundView!!.invalidate()
                    val mapRequest = request()
                    val mapView = mapRequest.mapView
                    if (mapView != null && mapRequest.httpsFirst) {
                        val city = mapRequest.city
                        if (city != null) {
                            mapView.updateCityMarker(city)
                        } else {
                            val point = mapRequest.country
                            if (point != null) {
                                mapView.updateCountryMarker(point)
                            }
                        }
                    }
                }
            }
        } else {
            // A missing drawable is posted once as key-value JSON, with the request URL under
            // FileNotFound.
            val map = HashMap<String, Any?>()
            map["FileNotFound"] = request().getUrl()
            AGActionBarActivity.postKeyValuesAsJson(map)
            val failedRequest = request()
            val imageView = failedRequest.imageView
            // Views with a fallback URL are left untouched on failure; only views without one are
            // marked and redrawn.
            if (imageView != null && failedRequest.fallbackUrl == null) {
                // The exception state is set only on views that already carry a plain tag,
                // matching the loaded case above.
                if (imageView.tag != null) {
                    try {
                        request().imageView!!.setTag(R.integer.tag_image_state, "exception")
                    } catch (e: Exception) {
                        FileLogger.error("ImgDowInThread", "Exception!", e)
                    }
                }
                request().imageView!!.invalidate()
            }
        }
    }

}
