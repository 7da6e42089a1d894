/*
 * Runs one of seven jobs on `target`, chosen by `taskId`, and casts `target` to the type that
 * branch needs. A wrong target type throws ClassCastException, and an id with no branch does
 * nothing. Branch 1 does a network request and passes its result to the UI thread through
 * `runOnUiThread`. The other branches change views directly. Branches 5 and 6 repost their own
 * tickers through a handler, so they keep running while their conditions hold. Branch 3 acts only
 * once its PDF's load progress reaches 100.
 */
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
import app.audio.MultiTaskHandler
import com.cyrotia.audioguide.R
import com.cyrotia.audioguide.data.AppData
import com.cyrotia.audioguide.data.couch.CommentHelper
import com.cyrotia.audioguide.data.couch.data.Comment
import com.cyrotia.audioguide.data.hotels.HelpData
import app.guide.model.PhotoSet
import com.cyrotia.mtg.model.mobile.Tracker
import com.cyrotia.utils.hotels.HttpRequestHelper
import app.ui.dialog.DialogManagerHolder
import app.dispatch.TaskRunnable
import crashlog.FileLogger
import app.prefs.PreferenceStore
import app.monitor.AppState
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
                // The target here is a MultiTaskHandler wrapping the activity, so two casts are
                // needed to reach the activity.
                val pdfView = (target as MultiTaskHandler).target as HotelInfoInformationActivity
                // The looked-up view is stored on the activity and may be null, which is why the
                // hide below uses a safe call.
                pdfView.pdfProgressView = pdfView.findViewById<View?>(R.id.hotel_temp_pdf_webview) as TextView?
                pdfView.pdfProgressView?.setVisibility(View.GONE)
                run {
                    // Cancelling and then clearing the field means a later run of this branch
                    // finds no timer and skips the cancel.
                    if (pdfView.pdfProgressTimer != null) {
                        pdfView.pdfProgressTimer.cancel()
                        pdfView.pdfProgressTimer = null
                    }
                }
                val msg = pdfView.getString(R.string.document_load_failed)
                // This builds a one-button dialog whose only button carries the cancel label and
                // DialogButtonListener(18).
                val manager = DialogManagerHolder.instance.createOneButtonDialog(
                    pdfView.hostActivity,
                    pdfView.getString(R.string.download_title),
                    msg,
                    pdfView.getString(android.R.string.cancel),
                    DialogButtonListener(18)
                )
                // Touches outside the dialog do not dismiss it, so the user has to press its
                // button.
                manager.setCanceledOnTouchOutside(false)
                manager.show()
            }

            1 -> {
                try {
                    // The URL ends with the current language from PreferenceStore, and the
                    // response is parsed into an array of HelpData.
                    val helpData = HttpRequestHelper.sendHttpRequest(
                        "https://tours.example/rest/site/howitworks/" + PreferenceStore.instance.getCurrentLanguage(),
                        "", Array<HelpData>::class.java, false
                    )
                    val activity = target as HotelInfoIntroFromMenuActivity
                    // The parsed result is passed to the UI thread inside TaskRunnable(29)
                    // together with this runnable.
                    activity.runOnUiThread(TaskRunnable(29, this, helpData))
                } catch (e: Exception) {
                    // The cast of `target` sits inside the try as well. Any failure, whether in
                    // the request, the parsing or the cast, is only logged, and nothing is posted
                    // to the UI.
                    FileLogger.logErrorWithThrowable("HotelInfoIntroFromMenuActivity", "Exception!!!", e)
                }
            }

            2 -> {
                // bodyText is first set to zero height and GONE, then back to WRAP_CONTENT and
                // VISIBLE. The net result is visible wrap-content text. Each setLayoutParams call
                // requests a new layout pass.
                run {
                    (target as LayoutListener)
                        .activity.bodyText
                        .setLayoutParams(FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0))
                    (target as LayoutListener).activity.bodyText
                        .setVisibility(View.GONE)
                    (target as LayoutListener).activity.bodyText
                        .setLayoutParams(FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
                    (target as LayoutListener).activity.bodyText
                        .setVisibility(View.VISIBLE)
                }
            }

            3 -> {
                run {
                    // Progress is keyed by `label`. A missing entry is created at 0, so later runs
                    // find an entry and read it.
                    val progress = AppData.getInstance()
                        .getLoadedPdfProgress((target as LayoutHolder).label)

                    val progressValue = if (progress != null) progress.get() else {
                        AppData.getInstance()
                            .setLoadedPdfProgress((target as LayoutHolder).label, AtomicInteger(0))
                        0
                    }
                    // Below 100 nothing happens. For example, a progress of 57 returns without
                    // touching the views.
                    if (progressValue >= 100) {
                        // The timer null check makes the rendering happen at most once. The first
                        // run at 100 cancels the timer and clears it, so later runs skip this
                        // block.
                        if (((target as LayoutHolder).activity as HotelInfoPdfViewActivity).loadingTimer != null) {
                            ((target as LayoutHolder).activity as HotelInfoPdfViewActivity).loadingTimer.cancel()
                            ((target as LayoutHolder).activity as HotelInfoPdfViewActivity).loadingTimer = null
                            ((target as LayoutHolder).activity as HotelInfoPdfViewActivity).loadingLayout.visibility = View.GONE
                            var pfd: ParcelFileDescriptor? = null
                            try {
                                // The PDF is read from RESTImageCache under the storage path,
                                // using `label` as the file name.
                                val file = File(
                                    AppState.getStoragePath() + File.separator + "RESTImageCache" + File.separator + (target as LayoutHolder).label
                                )
                                pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
                                ((target as LayoutHolder).activity as HotelInfoPdfViewActivity).pdfRenderer = PdfRenderer(
                                    pfd
                                )
                                // Once PdfRenderer has taken the descriptor, pfd is cleared. This
                                // keeps the catch from closing a descriptor the renderer now
                                // holds.
                                pfd = null
                                ((target as LayoutHolder).activity as HotelInfoPdfViewActivity).showPdfPage()
                                // The next and previous buttons are shown only when there is more
                                // than one page. With a single page they are left as they were.
                                if (((target as LayoutHolder).activity as HotelInfoPdfViewActivity).pdfRenderer.pageCount > 1) {
                                    ((target as LayoutHolder).activity as HotelInfoPdfViewActivity).nextButton.visibility = View.VISIBLE
                                    ((target as LayoutHolder).activity as HotelInfoPdfViewActivity).prevButton.visibility = View.VISIBLE
                                }
                            } catch (e: Exception) {
                                try {
                                    // The descriptor is closed here only if it was opened and a
                                    // later step failed. That covers the PdfRenderer constructor
                                    // throwing, but not the steps after `pfd` is cleared.
                                    pfd?.close()
                                } catch (ignored: Exception) {
                                }
                                FileLogger.logErrorWithThrowable("HotelInfoPdfViewActivity", "Exception!!!", e)
                            }
                        }
                    }
                }
            }

            4 -> {
                (target as HotelInfoTakePhotoActivity).apply {
                    try {
                        // Autofocus is requested only while the activity is `active`, with
                        // `errorCallback` as the callback.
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
                    // While paused, the whole step is skipped and nothing is reposted, so the
                    // ticker stops until something posts it again.
                    if (!paused) {
                        previewImage.visibility = View.GONE

                        // The playlist entry at the current index is cast to Tracker and kept on
                        // the activity.
                        val currentTracker = playlist[currentEventIndex] as Tracker
                        this.currentTracker = currentTracker
                        val hasPosition = currentTracker.lat != 0.0 && currentTracker.lng != 0.0
                        var mediaShown = false
                        if (currentTracker.type === Tracker.TYPE.comment) {
                            // Comments are looked up by the tracker's time. A missing comment
                            // leaves mediaShown false.
                            val comment = comments?.get(currentTracker.time) as Comment?
                            if (comment != null) {
                                if (comment.mimeType === Comment.CommentMimeType.PHOTO) {
                                    // A photo comment shows the tablet-size image for 3000 ms, and
                                    // then the next tick runs.
                                    previewImage.setImageDrawable(AppData.getInstance().getImageByName(comment.id + "-tablet.jpg", previewImage))
                                    previewImage.visibility = View.VISIBLE
                                    playbackHandler.postDelayed(playbackTicker, 3000L)
                                    mediaShown = true
                                } else if (comment.mimeType === Comment.CommentMimeType.VIDEO) {
                                    // A video comment posts no tick. The map is hidden and the
                                    // video is shown opaque, then resumed from videoPosition, and
                                    // the completion listener with id 0 is set.
                                    videoView.onCompletionListener = MediaCompletionListener(this, 0)
                                    videoView.setVideoSource(
                                        AppData.getInstance().getVideoResourceInputStream(comment.id),
                                        null
                                    )
                                    mapFragment.view?.visibility = View.GONE
                                    videoView.visibility = View.VISIBLE
                                    videoView.alpha = 1.0f
                                    videoView.seekTo(videoPosition)
                                    videoView.start()
                                    mediaShown = true
                                } else if (comment.mimeType === Comment.CommentMimeType.AUDIO) {
                                    // An audio comment uses completion listener id 1 and leaves
                                    // the map visible. No tick is posted here either.
                                    videoView.onCompletionListener = MediaCompletionListener(this, 1)
                                    videoView.setVideoSource(
                                        AppData.getInstance().getVideoResourceInputStream(comment.id),
                                        null
                                    )
                                    videoView.visibility = View.VISIBLE
                                    // Audio plays through the invisible video view.
                                    videoView.alpha = 0.0f
                                    videoView.seekTo(videoPosition)
                                    videoView.start()
                                    mediaShown = true
                                }
                            }
                        } else if (currentTracker.type === Tracker.TYPE.poi && currentTracker.objectId != null) {
                            // For a POI tracker, the image from the first photo set's tabletUrl is
                            // shown for 3000 ms. A null or empty URL, or no photo sets, leaves
                            // mediaShown false.
                            val pOIData = AppData.getInstance().getPoiById(currentTracker.objectId)

                            if (pOIData != null && pOIData.photoSets != null && pOIData.photoSets.isNotEmpty()) {
                                val photoSet = pOIData.photoSets[0] as PhotoSet
                                if (photoSet.tabletUrl != null && !photoSet.tabletUrl.isEmpty()) {
                                    previewImage.setImageDrawable(AppData.getInstance().getImageByName(photoSet.tabletUrl, previewImage))
                                    previewImage.visibility = View.VISIBLE
                                    playbackHandler.postDelayed(playbackTicker, 3000L)
                                    mediaShown = true
                                }
                            }
                        }
                        // The map recentres on the tracker and the marker and time follow it.
                        showCurrentEvent()
                        // mediaShown stays false when a comment is missing or has another mime
                        // type, or when a POI has no usable image. Tracker types other than
                        // comment and POI also leave it false.
                        if (!mediaShown) {
                            // Trackers without media advance after 200 ms, with or without a
                            // position.
                            playbackHandler.postDelayed(playbackTicker, 200L)
                        }
                        // The index is advanced only after showCurrentEvent, so the event shown
                        // and the posted tick belong to the tracker read above.
                        setCurrentEvent(currentEventIndex + 1)
                        // After advancing, an index of 0 marks the end of playback and swaps
                        // the play icon.
                        if (currentEventIndex == 0) {
                            // A tick already posted above still runs, but this paused flag makes
                            // that run skip everything at the top of the branch.
                            paused = true
                            playIcon.setImageResource(R.drawable.journal_play_icon)
                        }
                    }
                }
            }

            6 -> {
                with(target as SlideShowVideoHelpActivity) {
                    val videoView = currentPageHolder().videoView
                    // The position updater reposts itself only while a video exists and is
                    // playing. Once playback stops, the 500 ms loop ends.
                    if (videoView != null && videoView.isPlaying) {
                        val currentPosition = videoView.currentPosition
                        val duration = videoView.duration
                        // The seek bar's max is set only when it differs from the duration. For
                        // example, a 90000 ms video sets max to 90000 once.
                        if (currentPageHolder().seekBar.max != duration) {
                            currentPageHolder().seekBar.max = duration
                        }
                        currentPageHolder().seekBar.progress = currentPosition
                        // The time label is formatted from the same position that the seek bar
                        // shows.
                        currentPageHolder().timeLabel.text =
                            SlideShowVideoHelpActivity.formatTime(this, currentPosition.toLong())
                        // The updater runs again in 500 ms and repeats this branch.
                        handler.postDelayed(positionUpdater, 500L)
                    }
                }
            }

        }
    }
}
