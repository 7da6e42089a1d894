package com.cyrotia.utils.hotels

import P0.h_2
import R0.l_2
import R0.p
import V0.q_2
import android.content.ClipData
import android.content.Context
import android.content.res.AssetManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.ContentInfo
import android.view.Window
import androidx.core.view.g_2
import com.cyrotia.audioguide.data.graphhopper.GraphHoperDataLoadedListener
import com.cyrotia.audioguide.data.graphhopper.GraphHopperHelper
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder
import com.cyrotia.audioguide.data.hotels.ResponseHolder
import com.cyrotia.audioguide.data.map.MapViewListener
import com.cyrotia.audioguide.data.map.Marker
import com.cyrotia.audioguide.data.places.City
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity
import com.cyrotia.audioguide.ui.activities.chat.ChatConnector
import com.cyrotia.audioguide.ui.activities.chat.ChatSessionActivity
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoAdvertisementsGridActivity
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPartnersHistoryActivity
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity
import com.cyrotia.audioguide.ui.components.TTSPlayerView
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter
import com.cyrotia.audioguide.ui.components.hotels.ChooseDestinationMapView
import com.cyrotia.mtg.model.misc.DownloadPartnerInfo
import com.cyrotia.mtg.model.misc.QRCodeData
import com.cyrotia.mtg.model.mobile.LatLng
import eventstream.EventObserver
import eventstream.StreamEvent
import i.B_2
import app.haptics.MultiTypeListener
import loading.ReleasableResource
import loading.ReleaseCallback
import app.listeners.CountryRecord
import maps.MapCallback
import maps.MapHandler
import maps.MapObserver
import app.listeners.MapView2
import navigation.MapRouteEvent
import okhttp3.A_2
import okhttp3.C_2
import okhttp3.e_2
import okhttp3.s_2
import org.json.JSONObject
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.EglBase
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnectionFactory
import org.webrtc.SoftwareVideoDecoderFactory
import org.webrtc.SoftwareVideoEncoderFactory
import org.webrtc.SurfaceTextureHelper
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource
import playback.PlaybackItem
import app.dispatch3.RouteController
import app.dispatch3.TaggedHolder
import settings.AppSettings
import tts.PlayerQueue
import tts.QueueListener
import tts.TTSHelper
import videochat.MediaSession
import videochat.SignalingTask
import videochat.WebRtcClient
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.security.MessageDigest

/**
 * Shared callback implementation; what [target] holds depends on the constructor and the
 * interface through which an instance is used.
 */
class HotelCallbackAdapter : QueueListener, m1.b_2, q_2, V0.a_2, P0.d_2, h_2, androidx.core.view.d_2, MapCallback,
        GraphHoperDataLoadedListener, e_2, MapObserver, t2.d_2, MapHandler, MapViewListener, ReleaseCallback,
        androidx.appcompat.view.menu.x_2, EventObserver {
    @JvmField
    var target: Any? = null

    constructor()

    constructor(target: Any?) {
        this.target = target
    }

    /**
     * A string target is what getValue returns.
     */
    constructor(query: String) {
        target = query
    }

    // 18 holds a list, any other value a 4-byte buffer for cache key digests
    constructor(kind: Int) {
        target = when (kind) {
            18 -> ArrayList<Any?>()
            else -> ByteBuffer.allocate(4)
        }
    }

    constructor(data: ClipData, source: Int) {
        target = androidx.core.view.c_2.f(data, source)
    }

    override fun a(uri: Uri?) {
        androidx.core.view.c_2.n(target as ContentInfo.Builder, uri)
    }

    override fun release() {
        (target as ReleasableResource).release()
    }

    override fun build(): g_2 {
        return g_2(TaggedHolder((target as ContentInfo.Builder).build()))
    }

    override fun c(bytes: ByteArray?, value: Any?, messageDigest: MessageDigest) {
        // A null value returns before the digest is touched, so it adds nothing to the key, not
        // even the bytes.
        val position = value as Int? ?: return
        messageDigest.update(bytes)
        val buffer = target as ByteBuffer
        // The buffer is shared by every call on this instance, so the lock keeps one caller's
        // position reset and write from mixing with another's. Without the reset to 0, a second
        // putInt on this 4-byte buffer would throw BufferOverflowException.
        synchronized(buffer) {
            (buffer as Buffer).position(0)
            // The digest gets the bytes first, then the int in ByteBuffer's default big-endian
            // order. For example, 7 adds 00 00 00 07.
            messageDigest.update(buffer.putInt(position).array())
        }
    }

    override fun create(): Any {
        // target must be a C.d_2 whose c is a p and whose d is an AppSettings.
        val data = target as C.d_2
        return l_2(data.c as p, data.d as AppSettings)
    }

    /**
     * A failed request finishes the chat activity after logging.
     */
    override fun d(e: IOException?) {
        Log.e("ChatSessionActivity", "Exception!!!", e)
        (target as ChatConnector).activity.finishOnMainThread()
    }

    override fun clearAdvertisements() {
        (target as HotelInfoAdvertisementsGridActivity).filterCache.clear()
        throw NullPointerException()
    }

    override fun drainQueue() {
        val player = target as PlayerQueue
        val pendingPlayers = player.pendingPlayers
        if (!pendingPlayers.isEmpty()) {
            val first = PlayerQueue.pollPlayer(player)
            PlayerQueue.releasePlayer(player, first)
            if (PlayerQueue.isPlayable(null) && !pendingPlayers.isEmpty()) {
                val updated = pendingPlayers.first as PlaybackItem
            }
            return
        }
        PlayerQueue.isPlayable(null)
        player.current = player.stateListener
    }

    override fun g(data: Any?, file: File?, options: P0.j?): Boolean {
        val inputStream = data as InputStream
        val arrayPool = target as S0.f_2
        // A 64 KiB buffer is borrowed from the pool. The finally block always returns it.
        val buffer = arrayPool.c(65536, ByteArray::class.java) as ByteArray
        var success = false
        var outputStream: OutputStream? = null
        try {
            outputStream = FileOutputStream(file)
            while (true) {
                val len = inputStream.read(buffer)
                if (len == -1) break
                outputStream.write(buffer, 0, len)
            }
            // Closing inside the try makes a failed close count as a failure. The close in finally
            // covers the error path, and it repeats harmlessly after success.
            outputStream.close()
            success = true
        } catch (e: IOException) {
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
        } finally {
            if (outputStream != null) {
                try { outputStream.close() } catch (_: IOException) {}
            }
            arrayPool.g(buffer)
        }
        return success
    }

    override fun getValue(): String {
        return target as String
    }

    override fun j(menu: androidx.appcompat.view.menu.m_2): Boolean {
        val callback: Window.Callback? = (target as B_2).p.callback
        // This returns true whether or not the window has a callback.
        callback?.onMenuOpened(108, menu)
        return true
    }

    override fun k(response: A_2) {
        var videoCapturer: VideoCapturer? = null
        val responseString: String? =
                try {
                    val body: C_2 = response.g
                    val source = body.d()
                    try {
                        val contentType: s_2? = body.c()
                        var charset: Charset
                        // The m3.a_2.i charset is used when there is no content type, no charset
                        // name, or a name Charset.forName rejects.
                        if (contentType != null) {
                            charset = m3.a_2.i
                            try {
                                val charsetName = contentType.b
                                if (charsetName != null) {
                                    charset = Charset.forName(charsetName)
                                }
                            } catch (_: IllegalArgumentException) {}
                        } else {
                            charset = m3.a_2.i
                        }
                        source.q(m3.a_2.b(source, charset))
                    } finally {
                        // The source is closed whether or not reading succeeded.
                        m3.a_2.d(source)
                    }
                } catch (e: Exception) {
                    Log.e("ChatSessionActivity", "Exception!!!", e); null
                }
        // the response carries the session token, so its content is not logged
        Log.d("ChatSessionActivity", "responseString2: " + if (responseString == null) "null" else "[redacted]")

        // A null responseString or a body without a "token" string makes token null, and the
        // activity then finishes.
        val token =
                try {
                    JSONObject(responseString).getString("token")
                } catch (e: Exception) {
                    Log.e("ChatSessionActivity", "Exception!!!", e); null
                }

        val adapter = target as ChatConnector
        // Without a token, no call is set up and the activity finishes on the main thread.
        if (token != null) {
            val activity = adapter.activity
            val voiceCallWebClient = WebRtcClient()
            voiceCallWebClient.callId = adapter.callId
            voiceCallWebClient.token = token
            voiceCallWebClient.activity = activity
            val options = PeerConnectionFactory.InitializationOptions.builder(activity.applicationContext)
            options.setEnableInternalTracer(true)
            // PeerConnectionFactory.initialize has to run before PeerConnectionFactory.builder()
            // creates the factory.
            PeerConnectionFactory.initialize(options.createInitializationOptions())
            val factoryOptions = PeerConnectionFactory.Options()
            val encoderFactory = SoftwareVideoEncoderFactory()
            val decoderFactory = SoftwareVideoDecoderFactory()
            voiceCallWebClient.peerConnectionFactory =
                    PeerConnectionFactory.builder()
                            .setVideoEncoderFactory(encoderFactory)
                            .setVideoDecoderFactory(decoderFactory)
                            .setOptions(factoryOptions)
                            .createPeerConnectionFactory()
            activity.webClient = voiceCallWebClient

            val channelName = activity.channelName
            val context: Context = activity.applicationContext
            val renderer: SurfaceViewRenderer = activity.videoRenderer

            val pipeline = MediaSession()
            pipeline.connections = ArrayList()
            pipeline.channelName = channelName
            pipeline.renderer = renderer
            ArrayList<Any?>()

            voiceCallWebClient.mediaSession = pipeline
            val mRootEglBase: EglBase.Context = EglBase.create().eglBaseContext
            val peerConnectionFactory = voiceCallWebClient.peerConnectionFactory
            pipeline.audioTrack = peerConnectionFactory.createAudioTrack("101", peerConnectionFactory.createAudioSource(MediaConstraints()))
            pipeline.surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", mRootEglBase)

            // front-facing cameras are preferred, any other camera is the fallback
            val enumerator: CameraEnumerator = Camera2Enumerator(context)
            val name = enumerator.deviceNames
            // pipeline.videoCapturer is overwritten on each attempt, so it holds the last result,
            // which can be null.
            for (deviceName in name) {
                if (enumerator.isFrontFacing(deviceName)) {
                    val created = enumerator.createCapturer(deviceName, null)
                    pipeline.videoCapturer = created
                    if (created != null) {
                        videoCapturer = created
                        break
                    }
                }
            }

            // This second pass runs only when no front-facing camera gave a capturer. It takes the
            // first other camera that does, in enumerator order.
            if (videoCapturer == null) {
                for (deviceName in name) {
                    if (!enumerator.isFrontFacing(deviceName)) {
                        val created = enumerator.createCapturer(deviceName, null)
                        pipeline.videoCapturer = created
                        if (created != null) {
                            videoCapturer = created
                            break
                        }
                    }
                }
            }

            val videoSource: VideoSource = peerConnectionFactory.createVideoSource(videoCapturer!!.isScreencast)
            videoCapturer.initialize(pipeline.surfaceTextureHelper, context, videoSource.capturerObserver)
            // The arguments are width 480, height 640 and 30 frames per second.
            videoCapturer.startCapture(480, 640, 30)

            peerConnectionFactory.createVideoTrack("100", videoSource)
                    .also { pipeline.videoTrack = it }
                    .addSink(pipeline.renderer)

            val webClient = activity.webClient
            val signalingUrl = activity.signalingUrl

            val webSocket = SignalingTask(webClient, signalingUrl, activity)
            // An empty vararg array is passed, so the task starts with no arguments.
            webSocket.execute(*arrayOfNulls<ChatSessionActivity>(0))
            activity.webClient.signalingTask = webSocket

            return
        }
        adapter.activity.finishOnMainThread()
    }

    override fun l(flags: Int) {
        androidx.core.view.c_2.m(target as ContentInfo.Builder, flags)
    }

    override fun resumePlayback() {
        RouteController.getInstance().dispatch(MapRouteEvent())
    }

    override fun onEventReceived(event: StreamEvent?) {}

    override fun seekTo(playerProgress: Int) {
        val player = (target as TTSPlayerView).player
        TTSHelper.instance.speak(" ", null, null)
        // The index is one less than the proportional position, using integer division. With 10
        // sources and progress 50 it is 10*50/100-1 = 4. Progress 0 gives -1, which is clamped to
        // 0.
        player.index = Math.max(player.sources.size * playerProgress / 100 - 1, 0)
        player.playNext()
    }

    override fun onCloseMenu(menu: androidx.appcompat.view.menu.m_2?, close: Boolean) {
        (target as B_2).q(menu)
    }

    override fun onComplete() {}

    override fun onDataLoaded() {
        GraphHopperHelper.getInstance().setGraphHopperEventListener(MultiTypeListener(this, 16))
    }

    override fun onError(th: Throwable?) {}

    override fun onHideMarker(mapView: MapView2?, marker: Marker?) {}

    override fun onLongPressMap(mapView: MapView2?, latLng: LatLng?) {}

    override fun onLongPressMarker(mapView: MapView2?, marker: Marker?) {}

    override fun onMapMove(mapView: MapView2?) {}

    override fun onMapRotate(mapView: MapView2?, bearing: Float) {}

    override fun onNext(response: Any?) {
        val downloadPartnerHistory: List<DownloadPartnerInfo>? =
                ((response as ResponseHolder).response as QRCodeData).downloadPartnerHistory
        QRResponseDataHolder().downloadPartnerHistory = downloadPartnerHistory
        AGActionBarActivity.createEmptyMap()
        (target as HotelInfoPartnersHistoryActivity).showPartnersList()
    }

    /**
     * onPause and resumePlayback dispatch the same MapRouteEvent.
     */
    override fun onPause() {
        RouteController.getInstance().dispatch(MapRouteEvent())
    }

    override fun onShowMarker(mapView: MapView2?, marker: Marker?) {}

    override fun onSubscribe(disposable: u2.b_2?) {}

    override fun onTapMap(mapView: MapView2?, latLng: LatLng?) {}

    override fun onTapMarker(mapView: MapView2?, marker: Marker?) {
        val view = target as ChooseDestinationMapView
        if (view.destinationListener != null && view.cityMarkers.contains(marker)) {
            // The tapped marker is matched against each city's marker by equals, and only the
            // first match is handled.
            for (key in view.cityMarkers.keys) {
                val city = key as City
                if ((view.cityMarkers[city] as Marker).equals(marker)) {
                    val listener = view.destinationListener as HotelCallbackAdapter
                    val activity = listener.target as HotelInfoStartPageActivity
                    // If the activity asked to return on the current city and that city is tapped,
                    // it marks the selection and goes back instead of opening the city.
                    if (activity.returnOnCurrentCity && city.id == AppSettings.instance.getCurrentCityId()) {
                        activity.currentCitySelected = true
                        activity.onBackPressedDispatcher.c()
                        return
                    }
                    activity.openCity(null, city.id)
                    return
                }
            }
        } else if (view.destinationListener != null && view.countryMarkers.contains(marker)) {
            // A tap on a country marker with no matching record does nothing.
            val countryRecord = view.countryMarkers.keys.firstOrNull {
                (view.countryMarkers[it] as Marker).equals(marker)
            } as CountryRecord? ?: return
            // Country taps go to the activity held by regionListener, not destinationListener.
            val activity = (view.regionListener as TaggedHolder).value as HotelInfoStartPageActivity
            activity.mapController.reset()
            activity.mapController.mapView.setZoom(7.0f)
            activity.refreshMap()
            // The center is the mean of the points. For (10,20) and (20,40) it is (15,30). With no
            // points, both divisions give NaN rather than throwing.
            try {
                var latSum = 0.0
                var lngSum = 0.0
                for (point in countryRecord.points) {
                    point as LatLng
                    latSum += point.lat
                    lngSum += point.lng
                }
                val center = LatLng(latSum / countryRecord.points.size, lngSum / countryRecord.points.size)
                val map = activity.mapController.mapView
                // A VtmMapViewAdapter is moved with moveTo. Every other map view is centered with
                // setMapCenter.
                if (map is VtmMapViewAdapter) {
                    map.moveTo(LatLng(center.lat, center.lng))
                    return
                }
                map.setMapCenter(LatLng(center.lat, center.lng))
            } catch (_: Exception) {}
        }
    }

    override fun p(assetManager: AssetManager?, path: String?): com.bumptech.glide.load.data.e_2 {
        return com.bumptech.glide.load.data.j(assetManager, path, 0)
    }

    override fun q(factory: V0.w_2?): V0.p {
        // target must be an AssetManager here. This adapter is passed along as well.
        return V0.b_2(0, target as AssetManager, this)
    }

    override fun setExtras(extras: Bundle?) {
        androidx.core.view.c_2.o(target as ContentInfo.Builder, extras)
    }

    companion object {
        /**
         * Volatile so that a newly assigned instance is seen by other threads.
         */
        @JvmField
        @Volatile
        var instance: HotelCallbackAdapter? = null
    }
}
