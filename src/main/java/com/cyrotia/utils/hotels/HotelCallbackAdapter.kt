/*
 * Serves many screens with one callback object. Each interface method casts target to the screen
 * or component it expects and forwards the event there, so target must hold that type before the
 * callback fires. The chat path runs in stages. The HTTP answer yields a session token, WebRTC
 * media are built from it, and a signaling socket is opened. Socket events then reach the
 * activity's UI thread through ChatSessionTask. The other paths are shorter: map marker taps are
 * turned into city or country selection, TTS seeking, audio-focus queue draining, and forwarding
 * of the partners list.
 */
package com.cyrotia.utils.hotels

import android.util.Log
import app.audio.AudioFocusManager
import app.audio.FocusState
import app.audio.TextNormalizer
import app.dispatch3.RouteController
import app.dispatch3.TaggedHolder
import app.haptics.MultiTypeListener
import app.listeners.CitySelectedListener
import app.listeners.CountryRecord
import app.listeners.DistancePoiChangeListener
import app.listeners.MapView2
import app.listeners.SeekControl
import app.prefs.PreferenceStore
import com.cyrotia.audioguide.data.graphhopper.GraphHoperDataLoadedListener
import com.cyrotia.audioguide.data.graphhopper.GraphHopperHelper
import com.cyrotia.audioguide.data.map.MapViewListener
import com.cyrotia.audioguide.data.map.Marker
import com.cyrotia.audioguide.data.places.City
import com.cyrotia.audioguide.ui.activities.chat.ChatSessionTask
import com.cyrotia.audioguide.ui.activities.chat.SessionCreateCallback
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoAdvertisementsGridActivity
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPartnersHistoryActivity
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity
import com.cyrotia.audioguide.ui.components.TTSPlayerView
import com.cyrotia.audioguide.ui.components.hotels.ChooseDestinationMapView
import com.cyrotia.mtg.model.mobile.LatLng
import events.MapRouteEvent
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.EglBase
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SoftwareVideoDecoderFactory
import org.webrtc.SoftwareVideoEncoderFactory
import org.webrtc.SurfaceTextureHelper
import rtc.signaling.ChatRoom
import rtc.signaling.PeerSession
import videocall.CallSession
import videocall.LocalParticipant
import java.io.IOException

/**
 * Shared callback implementation; what [target] holds depends on the constructor and the
 * interface through which an instance is used. The R8-merged library kinds that no app code
 * creates are kept in HotelCallbackAdapter.kt.MergedKinds.txt.
 */
class HotelCallbackAdapter : FocusState, SeekControl, MapViewListener, CitySelectedListener,
        GraphHoperDataLoadedListener, DistancePoiChangeListener, Callback, Observer<Any> {
    /**
     * Each method reads this through its own cast, so an object of another type fails at the first
     * cast of the method that is called.
     */
    @JvmField
    var target: Any? = null

    /** The shared OkHttpClient of the services request (CommonServicesListFragment). */
    @JvmField
    var client: Any? = null

    /** The screen this instance serves (RouteActivity's route listener reads it). */
    val activity: Any?
        get() = target

    /**
     * Leaves target null, so it has to be assigned before any method that casts it is called.
     */
    constructor()

    constructor(target: Any?) {
        this.target = target
    }

    /**
     * There is no retry: a transport error on the session request closes the chat screen.
     */
    override fun onFailure(call: Call, e: IOException) {
        Log.e("ChatSessionActivity", "Exception!!!", e)
        (target as SessionCreateCallback).activity.finishOnMainThread()
    }

    /**
     * Dropping the cached filter results keeps the grid from reusing them after the map changes.
     */
    override fun onMapUpdated() {
        (target as HotelInfoAdvertisementsGridActivity).filterCache.clear()
    }

    /**
     * With players pending, the next one is polled and stopped; with none, the state listener
     * becomes current again (as CallbackHolder does for the same AudioFocusManager).
     */
    fun drainQueue() {
        // Each call stops at most one pending player. The current listener comes back only on a
        // call that finds the queue empty.
        val player = target as AudioFocusManager
        val pendingPlayers = player.pendingPlayers
        if (!pendingPlayers.isEmpty()) {
            val first = AudioFocusManager.pollPlayer(player)
            AudioFocusManager.onPlayerStop(player, first)
            return
        }
        player.current = player.stateListener
    }

    /**
     * The connection answer carries the session token. Without one the activity finishes;
     * otherwise the local media are set up (front camera preferred), the local participant gets
     * its peer connection and the signaling socket joins the session with the token.
     */
    override fun onResponse(call: Call, response: Response) {
        // If reading the body fails, responseString is null. The JSON parse below then fails too,
        // so the activity is finished.
        val responseString: String? =
                try {
                    response.body()?.string()
                } catch (e: Exception) {
                    Log.e("ChatSessionActivity", "Exception!!!", e); null
                }
        // the response carries the session token, so its content is not logged
        Log.d("ChatSessionActivity", "responseString2: " + if (responseString == null) "null" else "[redacted]")

        // A body that is not JSON, or has no "token" key, gives null here.
        val token =
                try {
                    JSONObject(responseString).getString("token")
                } catch (e: Exception) {
                    Log.e("ChatSessionActivity", "Exception!!!", e); null
                }

        val adapter = target as SessionCreateCallback
        val activity = adapter.activity
        if (token == null) {
            activity.finishOnMainThread()
            return
        }
        // WebRTC needs initialize to run before the factory builder. Reversing these two steps
        // breaks factory creation.
        val options = PeerConnectionFactory.InitializationOptions.builder(activity.applicationContext)
        options.setEnableInternalTracer(true)
        PeerConnectionFactory.initialize(options.createInitializationOptions())
        // Encoding and decoding use the software codecs, so no EGL context is passed to the
        // factory.
        val peerConnectionFactory = PeerConnectionFactory.builder()
                .setVideoEncoderFactory(SoftwareVideoEncoderFactory())
                .setVideoDecoderFactory(SoftwareVideoDecoderFactory())
                .setOptions(PeerConnectionFactory.Options())
                .createPeerConnectionFactory()

        val session = CallSession(activity, activity.localRenderer, activity.remoteRenderer)
        val local = LocalParticipant()
        session.localParticipant = local
        local.peerSession = PeerSession(PeerConnection())
        // The audio track is created in every case. Only the video part below depends on onlyAudio
        // and on a camera being found.
        local.audioTrack = peerConnectionFactory.createAudioTrack("101", peerConnectionFactory.createAudioSource(MediaConstraints()))

        // front-facing cameras are preferred, any other camera is the fallback
        if (!activity.onlyAudio) {
            val enumerator: CameraEnumerator = Camera2Enumerator(activity.applicationContext)
            val names = enumerator.deviceNames
            var videoCapturer: CameraVideoCapturer? = null
            // Two passes give front cameras priority. For devices [back "0", front "1"], the first
            // pass picks "1" and the null check skips the second pass. With only back cameras, the
            // first back camera in list order is used.
            for (deviceName in names) {
                if (videoCapturer == null && enumerator.isFrontFacing(deviceName)) {
                    videoCapturer = enumerator.createCapturer(deviceName, null)
                }
            }
            for (deviceName in names) {
                if (videoCapturer == null && !enumerator.isFrontFacing(deviceName)) {
                    videoCapturer = enumerator.createCapturer(deviceName, null)
                }
            }
            // With no camera at all, the session carries audio only and gets no videoTrack.
            if (videoCapturer != null) {
                val videoSource = peerConnectionFactory.createVideoSource(videoCapturer.isScreencast)
                // released with the capturer when the call ends (SignalingTask kind 2)
                local.eglBase = EglBase.create()
                local.textureHelper = SurfaceTextureHelper.create("CaptureThread", local.eglBase.eglBaseContext)
                videoCapturer.initialize(local.textureHelper, activity.applicationContext, videoSource.capturerObserver)
                // Arguments are width 480, height 640 and 30 frames per second, which is a
                // portrait frame.
                videoCapturer.startCapture(480, 640, 30)
                local.videoCapturer = videoCapturer
                local.videoTrack = peerConnectionFactory.createVideoTrack("100", videoSource)
                local.videoTrack.addSink(activity.localRenderer)
            }
        }
        // The session is stored before the socket opens, so socket events can already reach it
        // through the activity.
        activity.sessionApi = session

        val room = ChatRoom(session, adapter.sessionId, activity.userId, activity.onlyAudio)
        // The connection token of the session is the signaling socket's address.
        val client = activity.preferenceStore.primary as OkHttpClient
        // Listener methods run on OkHttp's threads, which is why UI work is posted with
        // runOnUiThread.
        client.newWebSocket(Request.Builder().url(token).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                room.join(webSocket, token)
                // joined: the callee is invited (ChatSessionTask kind 2 posts kind 0 on the UI thread)
                activity.runOnUiThread(ChatSessionTask(activity, 2))
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                // A message that fails to parse is only logged. The socket stays open for the next
                // message.
                try {
                    room.onMessage(text)
                } catch (e: Exception) {
                    Log.e("ChatSessionActivity", "Exception!!!", e)
                }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                Log.e("ChatSessionActivity", "Exception!!!", t)
                // "Error connecting to ..." and the call ends (ChatSessionTask kind 1)
                activity.runOnUiThread(ChatSessionTask(activity, 1))
            }
        })
    }

    /**
     * Resuming here, like onPause below, only dispatches a MapRouteEvent to RouteController.
     */
    override fun resumePlayback() {
        RouteController.getInstance().dispatch(MapRouteEvent())
    }

    override fun seekTo(playerProgress: Int) {
        val player = (target as TTSPlayerView).player
        TextNormalizer.ttsHelper.speak(" ", null, null)
        // Progress is a percentage of the source list, minus one, floored at 0. With 20 sources at
        // 50, the index is 20*50/100-1 = 9. With 3 sources at 10, integer division gives 0-1,
        // which is raised to 0.
        player.index = Math.max(player.sources.size * playerProgress / 100 - 1, 0)
        player.playNext()
    }

    /**
     * Completion and errors of the partners stream are ignored, so on failure the activity
     * receives no "getPartners" reply.
     */
    override fun onComplete() {}

    override fun onDataLoaded() {
        // The graph event listener is registered only after the GraphHopper data has loaded, and
        // it wraps this same object.
        GraphHopperHelper.getInstance().setGraphHopperEventListener(MultiTypeListener(this, 16))
    }

    override fun onError(error: Throwable) {}

    override fun onHideMarker(mapView: MapView2?, marker: Marker?) {}

    override fun onLongPressMap(mapView: MapView2?, latLng: LatLng?) {}

    override fun onLongPressMarker(mapView: MapView2?, marker: Marker?) {}

    override fun onMapMove(mapView: MapView2?) {}

    override fun onMapRotate(mapView: MapView2?, bearing: Float) {}

    /**
     * The partners list answer is handled as the "getPartners" reply.
     */
    override fun onNext(response: Any) {
        (target as HotelInfoPartnersHistoryActivity).onPostExecute(response, "getPartners")
    }

    override fun onPause() {
        RouteController.getInstance().dispatch(MapRouteEvent())
    }

    override fun onShowMarker(mapView: MapView2?, marker: Marker?) {}

    override fun onSubscribe(disposable: Disposable) {}

    override fun onTapMap(mapView: MapView2?, latLng: LatLng?) {}

    /**
     * City markers are checked before country markers, so a marker present in both maps is treated
     * as a city.
     */
    override fun onTapMarker(mapView: MapView2?, marker: Marker?) {
        val view = target as ChooseDestinationMapView
        if (view.citySelectedListener != null && view.cityMarkers.containsValue(marker)) {
            // A linear scan over the keys. If several cities share the marker, the first in the
            // map's iteration order wins.
            for (city in view.cityMarkers.keys) {
                if (view.cityMarkers[city] == marker) {
                    // This requires citySelectedListener to be another HotelCallbackAdapter whose
                    // target is the start page activity.
                    val listener = view.citySelectedListener as HotelCallbackAdapter
                    val activity = listener.target as HotelInfoStartPageActivity
                    activity.onCityClick(null, city.id)
                    return
                }
            }
        } else if (view.countrySelectedListener != null && view.countryMarkers.containsValue(marker)) {
            // The containsValue check above means a key should be found. The elvis return ends the
            // tap quietly if none is.
            val countryRecord = view.countryMarkers.keys.firstOrNull {
                view.countryMarkers[it] == marker
            } ?: return
            // Country taps go to the activity held by countrySelectedListener: the map zooms to
            // 7, where cities are shown, centred on the country's cities.
            val activity = (view.countrySelectedListener as TaggedHolder).value as HotelInfoStartPageActivity
            // Country markers are cleared before the zoom and the city markers are added before
            // centring, so only the city layer remains when the map settles.
            view.clearCountryMarkers()
            view.mapView.setZoom(7.0f)
            activity.addCityMarkers()
            try {
                // The centre is the mean of the city coordinates. For cities at (10, 20) and (12,
                // 24), it is (11, 22).
                var latSum = 0.0
                var lngSum = 0.0
                val cities = countryRecord.items ?: ArrayList<Any?>()
                for (item in cities) {
                    val point = (item as City).location
                    latSum += point.lat
                    lngSum += point.lng
                }
                view.mapView.setMapCenter(LatLng(latSum / cities.size, lngSum / cities.size))
            } catch (_: Exception) {}
        }
    }

    companion object {
        @JvmField
        @Volatile
        var instance: HotelCallbackAdapter? = null
    }
}
