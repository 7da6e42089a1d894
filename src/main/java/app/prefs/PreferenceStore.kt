package app.prefs

import C.d_2
import E0.p
import R0.B_2
import R0.q_2
import R0.t_2
import Y0.v_2
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.media.AudioManager
import android.os.Handler
import android.os.ParcelFileDescriptor
import android.preference.PreferenceManager
import android.text.Editable
import android.text.Selection
import android.util.Log
import android.view.Choreographer
import android.view.KeyEvent
import android.view.View
import androidx.emoji2.text.e_2
import androidx.emoji2.text.o_2
import androidx.emoji2.text.s_2
import androidx.gridlayout.widget.GridLayout
import androidx.lifecycle.M_2
import androidx.lifecycle.P_2
import androidx.lifecycle.S_2
import androidx.lifecycle.T_2
import androidx.lifecycle.V_2
import androidx.lifecycle.X_2
import androidx.lifecycle.w_2
import androidx.lifecycle.x_2
import androidx.recyclerview.widget.u_2
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.data.h_2
import com.cyrotia.audioguide.AGApplication
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity
import com.cyrotia.audioguide.ui.activities.ChatUserActionRunnable
import com.cyrotia.audioguide.ui.activities.SimpleDialogListener
import com.cyrotia.audioguide.ui.activities.chat.ChatCrypto
import com.cyrotia.audioguide.ui.activities.chat.ChatRoom
import com.cyrotia.audioguide.ui.activities.chat.ChatRoomsListActivity
import com.cyrotia.audioguide.ui.activities.chat.ChatUser
import com.cyrotia.audioguide.ui.activities.chat.ChatUserProfileActivity
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity
import com.cyrotia.audioguide.ui.activities.chat.MessagesHistoryActivity
import com.cyrotia.audioguide.ui.activities.chat.UserActionDialogListener
import com.cyrotia.mtg.model.misc.Language
import app.ui.dialog.DialogManagerHolder
import g3.f_2
import h1.j
import h2.n_2
import holders.BooleanHolder
import i.L_2
import logging.AppLog
import menu.OnMenuItemClickListener
import menu.PopupMenuItem
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.util.Collections
import java.util.Locale
import java.util.UUID
import javax.net.ssl.SSLSocket
import org.json.JSONObject

/**
 * Multi-purpose holder: what [primary], [secondary] and [tertiary] hold depends on [kind],
 * which each constructor sets.
 */
class PreferenceStore(@JvmField var kind: Int) : OnMenuItemClickListener, d1.a_2<Drawable, ByteArray>, f_2<Any?>,
    K.c_2<Any> {
    @JvmField
    var primary: Any? = null

    @JvmField
    var secondary: Any? = null

    @JvmField
    var tertiary: Any? = null

    companion object {
        /**
         * Set elsewhere. getInstance returns null until then.
         */
        @Volatile
        @JvmField
        var instance: PreferenceStore? = null

        @JvmField
        var lastInstance: PreferenceStore? = null

        @JvmStatic
        fun getInstance(): PreferenceStore? {
            return instance
        }

        /** Places every value at the slot given by its index, in an array as long as the largest index. */
        @JvmStatic
        fun expandByIndex(values: Array<Any?>, indices: IntArray): Array<Any?> {
            // indices must be at least as long as values. Example: values [a, b, c] with indices
            // [0, 1, 0] give [c, b], because a later value overwrites an earlier one at the same
            // index. Empty indices give an empty array.
            val length = values.size
            val componentType = values.javaClass.componentType
            val logPrinter = GridLayout.j
            var maxIndex = -1
            for (index in indices) {
                maxIndex = Math.max(maxIndex, index)
            }
            maxIndex++
            @Suppress("UNCHECKED_CAST")
            val expandedArray = java.lang.reflect.Array.newInstance(componentType, maxIndex) as Array<Any?>
            for (i in 0 until length) {
                expandedArray[indices[i]] = values[i]
            }
            return expandedArray
        }

        /** Deletes a whole emoji span when the cursor touches or sits inside it. */
        @JvmStatic
        fun handleDeleteKey(editable: Editable, keyEvent: KeyEvent, isForward: Boolean): Boolean {
            if (KeyEvent.metaStateHasNoModifiers(keyEvent.metaState)) {
                val selectionStart = Selection.getSelectionStart(editable)
                val selectionEnd = Selection.getSelectionEnd(editable)
                // Only a collapsed cursor with no modifier keys is handled. A real selection falls
                // through to normal deletion.
                if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                    val spans = editable.getSpans(selectionStart, selectionEnd, androidx.emoji2.text.w_2::class.java)
                    if (spans != null && spans.isNotEmpty()) {
                        for (span in spans) {
                            val spanStart = editable.getSpanStart(span)
                            val spanEnd = editable.getSpanEnd(span)
                            // Backward delete removes a span when the cursor sits at its end, and
                            // forward delete when it sits at its start. A cursor strictly inside a
                            // span removes it either way. Example: a span at 3..5 with the cursor
                            // at 5 and backward delete removes chars 3 to 5.
                            if ((if (isForward) spanStart == selectionStart else spanEnd == selectionStart) || (selectionStart > spanStart && selectionStart < spanEnd)) {
                                editable.delete(spanStart, spanEnd)
                                return true
                            }
                        }
                    }
                }
            }
            return false
        }
    }

    constructor(first: Any?, kind: Int, second: Any?, third: Any?) : this(kind) {
        primary = first
        secondary = second
        tertiary = third
    }

    constructor(third: Any?, first: Any?, second: Any?, kind: Int, unused: Boolean) : this(kind) {
        tertiary = third
        primary = first
        secondary = second
    }

    constructor(owner: x_2) : this(11) {
        primary = w_2(owner)
        secondary = Handler()
    }

    constructor(arrayPool: S0.f_2, inputStream: InputStream, parsers: ArrayList<*>) : this(6) {
        // Both arguments are checked for null before any field is set.
        l1.f_2.c(arrayPool, "Argument must not be null")
        secondary = arrayPool
        l1.f_2.c(parsers, "Argument must not be null")
        tertiary = parsers
        primary = h_2(inputStream, arrayPool)
    }

    constructor(store: X_2, factory: V_2, defaultCreationExtras: e0.b_2) : this(12) {
        primary = store
        secondary = factory
        tertiary = defaultCreationExtras
    }

    constructor(store: X_2, factory: V_2) : this(store, factory, e0.a_2.b)

    constructor(workerClass: Class<*>) : this(13) {
        val uuid = UUID.randomUUID()
        primary = uuid
        val idString = (primary as UUID).toString()
        val workerClassName = workerClass.name
        // The spec starts with the random id and the worker class name. The class name is also the
        // first tag.
        secondary = p(idString, c = workerClassName)
        tertiary = linkedSetOf(workerClass.name)
    }

    constructor(context: Context, locationManager: LocationManager) : this(18) {
        tertiary = L_2()
        primary = context
        secondary = locationManager
    }

    constructor(container: w.i_2) : this(23) {
        // The list in primary is the shared store for this container kind. secondary is the
        // measure object reused by measureWidget, and tertiary is the container that
        // applySolverMeasure refreshes.
        primary = ArrayList<Any?>()
        secondary = x.b_2()
        tertiary = container
    }

    constructor(descriptor: ParcelFileDescriptor, parsers: ArrayList<*>, arrayPool: S0.f_2) : this(7) {
        l1.f_2.c(arrayPool, "Argument must not be null")
        primary = arrayPool
        l1.f_2.c(parsers, "Argument must not be null")
        secondary = parsers
        tertiary = h_2(descriptor)
    }

    constructor(metadataRepo: E0.i_2, spanFactory: androidx.emoji2.text.h_2, glyphChecker: e_2, set: Set<*>) : this(10) {
        primary = spanFactory
        secondary = metadataRepo
        tertiary = glyphChecker
        // Each code point sequence in the set is run through process with a limit of one emoji and
        // processAll set.
        if (!set.isEmpty()) {
            @Suppress("UNCHECKED_CAST")
            for (codePoints in set as Set<IntArray>) {
                val text = String(codePoints, 0, codePoints.size)
                val callback = g2.b_2(text, 11)
                process(text, 0, text.length, 1, true, callback)
            }
        }
    }

    constructor(animationHandler: S1.a_2) : this(9) {
        primary = animationHandler
        secondary = Choreographer.getInstance()
        tertiary = androidx.dynamicanimation.animation.a_2(this)
    }

    constructor(application: AGApplication) : this(0) {
        // The listener is also kept in tertiary, since SharedPreferences holds registered
        // listeners only weakly.
        tertiary = PreferenceChangeListener(this)
        val packageManager = application.packageManager
        secondary = application.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        try {
            // The data directory is looked up but not used.
            val dataDir = packageManager.getPackageInfo(application.packageName, 0).applicationInfo.dataDir
        } catch (e: PackageManager.NameNotFoundException) {
        }
        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)
        // primary must be set before the listener is registered, because every getter and setter
        // reads it.
        primary = defaultSharedPreferences
        defaultSharedPreferences.registerOnSharedPreferenceChangeListener(tertiary as PreferenceChangeListener)
    }

    constructor() : this(14) {
        // Both slots refer to the same empty list.
        primary = Collections.EMPTY_LIST
        secondary = primary
    }

    constructor(third: q_2, second: j, first: t_2) : this(4) {
        tertiary = third
        secondary = second
        primary = first
    }

    /**
     * Example: keys [x, y, x] with values [v0, v1, v2] give indices [0, 1, 0], secondary [x, y]
     * and tertiary [v2, v1]. For a repeated key, the last value wins.
     */
    constructor(keys: Array<Any?>, values: Array<Any?>) : this(8) {
        // Gives each distinct key an index, in order of first appearance.
        val indices = IntArray(keys.size)
        val indexByKey = HashMap<Any?, Int>()
        for (i in keys.indices) {
            val key = keys[i]
            var index = indexByKey[key]
            if (index == null) {
                index = indexByKey.size
                indexByKey[key] = index
            }
            indices[i] = index
        }
        primary = indices
        secondary = expandByIndex(keys, indices)
        tertiary = expandByIndex(values, indices)
    }

    private fun noop() {}

    fun getHotelCityId(): String? {
        return (primary as SharedPreferences).getString("hotelCityId", null)
    }

    fun allowMobileConnection() {
        (primary as SharedPreferences).edit().putBoolean("mobile_connection_allowed", true).apply()
    }

    fun getHotelId(): String? {
        return (primary as SharedPreferences).getString("hotelId", null)
    }

    fun markNetworkPopupShown() {
        (primary as SharedPreferences).edit().putBoolean("is_network_popup_shown", true).apply()
    }

    fun getHotelImage(): String? {
        return (primary as SharedPreferences).getString("hotel_image", null)
    }

    fun setObbUriPath(obbUriPath: String?) {
        u_2.t(primary as SharedPreferences, "obb_uri_path_string", obbUriPath)
    }

    fun getHotelLanguage(): String? {
        val defaultLanguage = Language.en.toString()
        return (primary as SharedPreferences).getString("hotel_language", defaultLanguage)
    }

    fun setOwnerIdToUnsubscribe(ownerId: String?) {
        u_2.t(primary as SharedPreferences, "owner_id_to_unsubscribe", ownerId)
    }

    fun getHotelName(): String? {
        return (primary as SharedPreferences).getString("hotel_name", null)
    }

    fun setRealDestinationName(realDestinationName: String?) {
        u_2.t(primary as SharedPreferences, "real_destination_name", realDestinationName)
    }

    fun getHotelsWithActiveChatCount(): Int {
        return (primary as SharedPreferences).getInt("hotels_with_active_chat_exist", 0)
    }

    fun setSearchedAddressOnMap(searchedAddress: String?) {
        u_2.t(primary as SharedPreferences, "searched_address_on_map", searchedAddress)
    }

    /** Asks each header parser in turn for the image type until one knows it. */
    @Throws(IOException::class)
    fun getImageType(): ImageHeaderParser.ImageType {
        when (kind) {
            6 -> {
                val stream = (primary as h_2).b as v_2
                // The shared stream is reset first so the parsers read the header from the start
                // rather than from wherever an earlier read stopped.
                stream.reset()
                @Suppress("UNCHECKED_CAST")
                val parsers = tertiary as ArrayList<P0.f_2>
                return n_2.j(secondary as S0.f_2, stream, parsers)
            }
            else -> {
                val rewinder = tertiary as h_2
                val arrayPool = primary as S0.f_2
                val parsers = secondary as ArrayList<*>
                val size = parsers.size
                var i1 = 0
                while (true) {
                    if (i1 >= size) {
                        return ImageHeaderParser.ImageType.UNKNOWN
                    }
                    val parser = parsers[i1] as P0.f_2
                    var stream: v_2? = null
                    val type: ImageHeaderParser.ImageType
                    try {
                        // Each parser gets its own stream over the descriptor, and that stream is
                        // closed before the next parser is tried.
                        stream = v_2(FileInputStream(rewinder.e().fileDescriptor), arrayPool)
                        type = parser.c(stream)
                    } catch (e: Throwable) {
                        if (stream != null) {
                            try {
                                stream.close()
                            } catch (e3: IOException) {
                            }
                        }
                        // rewinder.e() is called after every attempt, whether it failed or not,
                        // before the next parser or the caller uses the descriptor again.
                        rewinder.e()
                        throw e
                    }
                    try {
                        stream!!.close()
                    } catch (e: IOException) {
                    }
                    rewinder.e()
                    if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                        return type
                    }
                    i1++
                }
            }
        }
    }

    fun setSecondDownloadPartner(secondDownloadPartner: String?) {
        u_2.t(primary as SharedPreferences, "second_download_partner", secondDownloadPartner)
    }

    fun setStayId(stayId: String?) {
        u_2.t(primary as SharedPreferences, "stay_id", stayId)
    }

    fun getLastFillAppContainerTime(): Long {
        return (primary as SharedPreferences).getLong("last_time_start_fill_app_container", 0L)
    }

    fun setStoredLatitude(latitude: Float) {
        (primary as SharedPreferences).edit().putFloat("stored_latitude", latitude).apply()
    }

    /** Returns the public method with the stored name and parameter types, or null if it is missing or returns the wrong type. */
    fun findMethod(clazz: Class<*>): Method? {
        val methodName = secondary as String?
        @Suppress("UNCHECKED_CAST")
        val parameterTypes = tertiary as Array<Class<*>>
        var method: Method? = try {
            clazz.getMethod(methodName, *parameterTypes)
        } catch (e: NoSuchMethodException) {
            null
        }
        // A method whose modifiers lack bit 1 is discarded. A null return type in primary accepts
        // any return type.
        if (method != null && (method.modifiers and 1) == 0) {
            method = null
        }
        if (method != null) {
            val returnType = primary as Class<*>?
            if (returnType != null && !returnType.isAssignableFrom(method.returnType)) {
                return null
            }
        }
        return method
    }

    fun setStoredLongitude(longitude: Float) {
        (primary as SharedPreferences).edit().putFloat("stored_longitude", longitude).apply()
    }

    fun getMustBePushOwners(): MutableSet<String>? {
        val stringSet = HashSet<String>()
        return (primary as SharedPreferences).getStringSet("must_be_push_owners", stringSet)
    }

    fun putString(key: String?, text: String?) {
        u_2.t(primary as SharedPreferences, key, text)
    }

    fun getNotificationsSet(): MutableSet<String>? {
        val stringSet = HashSet<String>()
        return (primary as SharedPreferences).getStringSet("notifications_set", stringSet)
    }

    fun setTimeCount(timeCount: Int) {
        (primary as SharedPreferences).edit().putInt("time_count", timeCount).apply()
    }

    fun getOverwriteDestColor(): String? {
        return (primary as SharedPreferences).getString("overwrite_dest_color", null)
    }

    /** Measures the widget with the given size while its minimum sizes are cleared, then restores them. */
    fun applySolverMeasure(widget: w.i_2, width: Int, height: Int) {
        val minWidth = widget.R
        val minHeight = widget.S
        // Minimum sizes are cleared so the requested width and height are applied as given.
        // Negative saved minima are restored as 0.
        widget.R = 0
        widget.S = 0
        widget.y(width)
        widget.v(height)
        if (minWidth < 0) {
            widget.R = 0
        } else {
            widget.R = minWidth
        }
        if (minHeight < 0) {
            widget.S = 0
        } else {
            widget.S = minHeight
        }
        (tertiary as w.i_2).E()
    }

    fun getOverwriteDestColorText(): String? {
        return (primary as SharedPreferences).getString("overwrite_dest_color_text", null)
    }

    fun getRealDestinationName(): String? {
        return (primary as SharedPreferences).getString("real_destination_name", null)
    }

    fun setHotelCityId(hotelCityId: String?) {
        // A null or empty id is ignored, and the stored one is kept.
        if (hotelCityId != null && hotelCityId.isNotEmpty()) {
            u_2.t(primary as SharedPreferences, "hotelCityId", hotelCityId)
        }
    }

    fun getStayId(): String? {
        // "-1" is returned when no stay has been stored.
        return (primary as SharedPreferences).getString("stay_id", "-1")
    }

    fun setHotelId(hotelId: String?) {
        // A null or empty id is ignored, and the stored one is kept.
        if (hotelId != null && hotelId.isNotEmpty()) {
            u_2.t(primary as SharedPreferences, "hotelId", hotelId)
        }
    }

    fun getString(key: String?): String? {
        return (primary as SharedPreferences).getString(key, null)
    }

    fun getTokenForChat(): String? {
        return (primary as SharedPreferences).getString("token_for_chat", null)
    }

    /** Checks once whether the font can draw the emoji and caches the answer in its flags. */
    fun hasGlyph(sequence: CharSequence, start: Int, end: Int, metadata: androidx.emoji2.text.v_2): Boolean {
        var index = start
        // The low two bits of metadata.c cache the glyph check: 0 means unchecked, 2 means
        // drawable and 1 means not drawable. Bit 4 is kept as it is. For example, c = 4 becomes 6
        // when the glyph exists, and later calls return true without measuring.
        if ((metadata.c and 3) == 0) {
            val glyphChecker = tertiary as e_2
            val metadataItem = metadata.b()
            val offset = metadataItem.a(8)
            if (offset != 0) {
                (metadataItem.d as ByteBuffer).getShort(offset + metadataItem.a)
            }
            // The builder is held per thread, so each thread reuses a single StringBuilder rather
            // than allocating one per check.
            @Suppress("UNCHECKED_CAST")
            val builderHolder = e_2.b as ThreadLocal<Any?>
            if (builderHolder.get() == null) {
                builderHolder.set(StringBuilder())
            }
            val builder = builderHolder.get() as StringBuilder
            builder.setLength(0)
            while (index < end) {
                builder.append(sequence[index])
                index++
            }
            val textPaint = glyphChecker.a
            val text = builder.toString()
            val hasGlyph = D.h_2.a(textPaint, text)
            val otherFlags = metadata.c and 4
            metadata.c = if (hasGlyph) otherFlags or 2 else otherFlags or 1
        }
        return (metadata.c and 3) == 2
    }

    fun sendRequest(path: String, method: String?, body: d_2?, callback: okhttp3.e_2) {
        // The leading slash is dropped and the path is appended directly to secondary. For
        // example, "/rooms" and "rooms" both become secondary + "rooms", so secondary must end
        // with the separator.
        val relativePath = if (path.startsWith("/")) path.substring(1) else path
        val builder = I.c_2()
        builder.e((secondary as String?) + relativePath)
        builder.b("Authorization", tertiary as String?)
        builder.b("Content-Type", "application/json")
        builder.c(method, body)
        val request = builder.a()
        val client = primary as okhttp3.u_2
        okhttp3.x_2.d(client, request).a(callback)
    }

    fun invokeMethod(socket: SSLSocket, vararg args: Any?): Any? {
        val method = findMethod(socket.javaClass)
            ?: throw AssertionError("Method " + (secondary as String?) + " not supported for object " + socket)
        try {
            return method.invoke(socket, *args)
        } catch (e: IllegalAccessException) {
            val error = AssertionError("Unexpectedly could not call: $method")
            error.initCause(e)
            throw error
        }
    }

    /**
     * A missing method or an access failure is silently ignored. A RuntimeException thrown by the
     * method is rethrown as is, and any other exception is wrapped in an AssertionError.
     */
    fun invokeOptionalMethod(socket: SSLSocket, vararg args: Any?) {
        try {
            val method = findMethod(socket.javaClass)
            if (method != null) {
                try {
                    method.invoke(socket, *args)
                } catch (e: IllegalAccessException) {
                }
            }
        } catch (e: InvocationTargetException) {
            val targetException = e.targetException
            if (targetException is RuntimeException) {
                throw targetException
            }
            val error = AssertionError("Unexpected exception")
            error.initCause(targetException)
            throw error
        }
    }

    fun hasHotelId(): Boolean {
        // An empty stored id counts as absent.
        return getHotelId() != null && getHotelId()!!.isNotEmpty()
    }

    /**
     * Synchronized together with putJsonMap, so a read never sees a map part way through being
     * rewritten through this instance.
     */
    @Synchronized
    fun getStringMap(key: String?): HashMap<String, String> {
        val map = HashMap<String, String>()
        try {
            // A missing key reads as an empty JSON object, giving an empty map. A non-string value
            // ends the loop, and the entries read so far are returned.
            val json = (primary as SharedPreferences).getString(key, JSONObject().toString())
            val jObject = JSONObject(json)
            val keysItr = jObject.keys()
            while (keysItr.hasNext()) {
                val name = keysItr.next()
                map[name] = jObject.get(name) as String
            }
        } catch (e: Exception) {
            AppLog.error("Preferences", "Exception!!!", e)
        }
        return map
    }

    /** Lets the measurer size the widget, locking ratio-bound dimensions first. */
    fun measureWidget(measurer: androidx.constraintlayout.widget.i_2, widget: w.h_2, useCurrentDimensions: Boolean): Boolean {
        // Copies the widget's dimension behaviours and current size into the shared measure object
        // in secondary, which is reused on every call.
        val behaviours = widget.I
        val measure = secondary as x.b_2
        measure.a = behaviours[0]
        measure.b = behaviours[1]
        measure.c = widget.l()
        measure.d = widget.i()
        measure.i = false
        measure.j = useCurrentDimensions
        val matchConstraint = w.g_2.MATCH_CONSTRAINT
        val horizontalMatch = measure.a == matchConstraint
        val verticalMatch = measure.b == matchConstraint
        val horizontalUseRatio = horizontalMatch && widget.M > 0.0f
        val verticalUseRatio = verticalMatch && widget.M > 0.0f
        val matchConstraintDefaults = widget.l
        // A match-constraint dimension with a positive ratio and default 4 is passed as FIXED, so
        // the measurer keeps its current size.
        if (horizontalUseRatio && matchConstraintDefaults[0] == 4) {
            measure.a = w.g_2.FIXED
        }
        if (verticalUseRatio && matchConstraintDefaults[1] == 4) {
            measure.b = w.g_2.FIXED
        }
        measurer.a(widget, measure)
        widget.y(measure.e)
        widget.v(measure.f)
        widget.w_3 = measure.h
        widget.Q = measure.g
        widget.w_3 = measure.g > 0
        // measure.j is reset so the next call starts clear. The return value is whatever the
        // measurer set in measure.i.
        measure.j = false
        return measure.i
    }

    /** Runs the pending dispatch at once, then posts the new event to the front of the queue. */
    fun dispatchEvent(event: androidx.lifecycle.n_2) {
        // Any pending dispatch is run synchronously before it is replaced, so the earlier event is
        // delivered before the new one.
        val lastRunnable = tertiary as androidx.fragment.app.i_2?
        lastRunnable?.run()
        val runnable = androidx.fragment.app.i_2(primary as w_2, event)
        tertiary = runnable
        (secondary as Handler).postAtFrontOfQueue(runnable)
    }

    override fun a(pooled: Any): Boolean {
        // Marks the object as back in the pool before releasing it. c() clears the same flag when
        // handing the object out.
        if (pooled is m1.c_2) {
            pooled.b().a = true
        }
        (secondary as m1.d_2).a(pooled)
        @Suppress("UNCHECKED_CAST")
        return (tertiary as K.c_2<Any>).a(pooled)
    }

    /** Walks the text and reports every emoji sequence it finds to the callback. */
    fun process(sequence: CharSequence, start: Int, end: Int, maxEmojiCount: Int, processAll: Boolean, callback: o_2): Any? {
        // Walks a trie of emoji sequences one code point at a time. Action 1 means no emoji starts
        // at currentStart, so scanning restarts one code point further on; action 2 consumes the
        // code point and keeps matching; action 3 means an emoji ended just before index and is
        // reported. start must be below sequence.length, because the first code point is read
        // before any range check.
        var index = start
        val state = androidx.emoji2.text.p((secondary as E0.i_2).c as s_2)
        var codePoint = Character.codePointAt(sequence, index)
        var keepGoing = true
        var emojiCount = 0
        outer@ while (true) {
            val currentStart = index
            while (index < end && emojiCount < maxEmojiCount && keepGoing) {
                val children = state.c.a
                val node: s_2? = if (children == null) {
                    null
                } else {
                    children.get(codePoint) as s_2?
                }
                val action: Int
                // state.a == 2 means a match is in progress. Outside a match, a code point with no
                // child node ends the attempt at once.
                if (state.a != 2) {
                    if (node == null) {
                        state.a()
                        action = 1
                    } else {
                        state.a = 2
                        state.c = node
                        state.f = 1
                        action = 2
                    }
                } else if (node != null) {
                    state.c = node
                    state.f++
                    action = 2
                } else if (codePoint == 65038) {
                    state.a()
                    action = 1
                } else if (codePoint != 65039) {
                    val current = state.c
                    if (current.b != null) {
                        // A match of a single code point counts as an emoji only when state.b()
                        // agrees. Longer matches that reach a node with data always count.
                        if (state.f == 1) {
                            if (!state.b()) {
                                state.a()
                                action = 1
                            } else {
                                state.d = state.c
                                state.a()
                                action = 3
                            }
                        } else {
                            state.d = current
                            state.a()
                            action = 3
                        }
                    } else {
                        state.a()
                        action = 1
                    }
                } else {
                    action = 2
                }
                state.e = codePoint
                if (action != 1) {
                    if (action != 2) {
                        if (action != 3) {
                            continue
                        }
                        // Unless processAll is set, emoji the font can already draw are skipped.
                        // They are not passed to the callback and not counted toward
                        // maxEmojiCount.
                        if (!processAll && hasGlyph(sequence, currentStart, index, state.d.b)) {
                            continue@outer
                        }
                        keepGoing = callback.k(sequence, currentStart, index, state.d.b)
                        emojiCount++
                        continue@outer
                    }
                    index += Character.charCount(codePoint)
                    if (index < end) {
                        codePoint = Character.codePointAt(sequence, index)
                    }
                    continue
                }
                // The restart is measured from currentStart, not from index, so a failed
                // multi-code-point match is rescanned from its second code point. For example, a
                // match that fails at its third code point resumes at the second.
                index = Character.charCount(Character.codePointAt(sequence, currentStart)) + currentStart
                if (index < end) {
                    codePoint = Character.codePointAt(sequence, index)
                }
                continue@outer
            }
            // A match still open when the range ends is reported under the same rules as one
            // closed by action 3. It still respects the count limit and keepGoing.
            if (state.a == 2 && state.c.b != null && (state.f > 1 || state.b()) && emojiCount < maxEmojiCount && keepGoing
                && (processAll || !hasGlyph(sequence, currentStart, index, state.c.b))) {
                callback.k(sequence, currentStart, index, state.c.b)
            }
            return callback.getResult()
        }
    }

    /** Passes the value on only if it differs from the previous one. */
    override suspend fun b(value: Any?) {
        val previousHolder = secondary as I2.b_2
        val previous = previousHolder.b
        // A previous value of h3.g_2.a always lets the value through, so the first value is never
        // dropped. After that, only a value not equal to the previous one is stored and passed on.
        if (previous === h3.g_2.a || previous != value) {
            previousHolder.b = value
            @Suppress("UNCHECKED_CAST")
            (tertiary as f_2<Any?>).b(value)
        }
    }

    fun removeDestinationId() {
        (primary as SharedPreferences).edit().remove("destination_id").apply()
    }

    override fun c(): Any? {
        @Suppress("UNCHECKED_CAST")
        var pooled = (tertiary as K.c_2<Any>).c()
        // When the pool is empty, a new object is created by the factory in primary.
        if (pooled == null) {
            pooled = (primary as m1.b_2<*>).create()
            if (Log.isLoggable("FactoryPools", 2)) {
                Log.v("FactoryPools", "Created new " + pooled!!.javaClass.toString())
            }
        }
        if (pooled is m1.c_2) {
            pooled.b().a = false
        }
        return pooled
    }

    fun removeDisPushOwner(ownerId: String?) {
        val stringSet = HashSet<String>()
        val prefs = primary as SharedPreferences
        // The set returned by getStringSet must not be modified, so it is copied before the owner
        // is removed. An absent key reads as an empty set.
        val oldSet = prefs.getStringSet("dis_push_owners", stringSet)
        val newSet = HashSet<String?>(oldSet)
        newSet.remove(ownerId)
        prefs.edit().putStringSet("dis_push_owners", newSet).apply()
    }

    override fun d(resource: B_2<Drawable>, options: P0.j): B_2<ByteArray>? {
        // Bitmap drawables are wrapped with the pool in primary and transcoded by secondary.
        // c1.b_2 drawables go to tertiary, and any other drawable gives null.
        val drawable = resource.get()
        if (drawable is BitmapDrawable) {
            val bitmap = drawable.bitmap
            val bitmapResource = Y0.c_2.b(primary as S0.a_2, bitmap)
            return (secondary as A1.b_2).d(bitmapResource, options)
        }
        if (drawable is c1.b_2) {
            @Suppress("UNCHECKED_CAST")
            return (tertiary as d1.d_2).d(resource as B_2<c1.b_2>, options)
        }
        return null
    }

    fun removeEnPushOwner(ownerId: String?) {
        val stringSet = HashSet<String>()
        val prefs = primary as SharedPreferences
        val oldSet = prefs.getStringSet("en_push_owners", stringSet)
        val newSet = HashSet<String?>(oldSet)
        newSet.remove(ownerId)
        prefs.edit().putStringSet("en_push_owners", newSet).apply()
    }

    fun addDisPushOwner(ownerId: String?) {
        val stringSet = HashSet<String>()
        val prefs = primary as SharedPreferences
        val oldSet = prefs.getStringSet("dis_push_owners", stringSet)
        // A fresh set is filled so the stored set is never modified. Adding an owner already
        // present leaves the set unchanged.
        val newSet = HashSet<String?>()
        newSet.add(ownerId)
        newSet.addAll(oldSet!!)
        prefs.edit().putStringSet("dis_push_owners", newSet).apply()
    }

    fun removeMustBePushOwner(ownerId: String?) {
        val stringSet = HashSet<String>()
        val prefs = primary as SharedPreferences
        val oldSet = prefs.getStringSet("must_be_push_owners", stringSet)
        val newSet = HashSet<String?>(oldSet)
        newSet.remove(ownerId)
        prefs.edit().putStringSet("must_be_push_owners", newSet).apply()
    }

    fun addIntroFile(filePath: String?) {
        val stringSet = HashSet<String>()
        val prefs = primary as SharedPreferences
        val oldSet = prefs.getStringSet("intro_files_set", stringSet)
        val newSet = HashSet<String?>()
        newSet.add(filePath)
        newSet.addAll(oldSet!!)
        prefs.edit().putStringSet("intro_files_set", newSet).apply()
    }

    fun removeNotification(notificationText: String?) {
        // Works on a copy, because the set from getNotificationsSet must not be changed in place.
        val newSet = HashSet<String?>(getNotificationsSet())
        newSet.remove(notificationText)
        (primary as SharedPreferences).edit().putStringSet("notifications_set", newSet).apply()
    }

    fun addIntroHealthFile(filePath: String?) {
        val stringSet = HashSet<String>()
        val prefs = primary as SharedPreferences
        val oldSet = prefs.getStringSet("intro_health_files_set", stringSet)
        val newSet = HashSet<String?>()
        newSet.add(filePath)
        newSet.addAll(oldSet!!)
        prefs.edit().putStringSet("intro_health_files_set", newSet).apply()
    }

    @Synchronized
    fun putJsonMap(map: Map<*, *>, key: String?) {
        // The old value is removed and applied, then the JSON is written on the same editor with a
        // synchronous commit. Any failure is printed and the call returns normally.
        try {
            val json = JSONObject(map).toString()
            val editor = (primary as SharedPreferences).edit()
            editor.remove(key).apply()
            editor.putString(key, json)
            editor.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun addMustBePushOwner(ownerId: String?) {
        val stringSet = HashSet<String>()
        val prefs = primary as SharedPreferences
        val oldSet = prefs.getStringSet("must_be_push_owners", stringSet)
        val newSet = HashSet<String?>()
        newSet.add(ownerId)
        newSet.addAll(oldSet!!)
        prefs.edit().putStringSet("must_be_push_owners", newSet).apply()
    }

    fun setBackofficeLoginPartnerId(backofficeLoginPartnerId: String?) {
        u_2.t(primary as SharedPreferences, "backoffice_login_partner_id", backofficeLoginPartnerId)
    }

    fun addNotification(notificationText: String?) {
        val stringSet = HashSet<String>()
        val prefs = primary as SharedPreferences
        val oldSet = prefs.getStringSet("notifications_set", stringSet)
        val newSet = HashSet<String?>()
        newSet.add(notificationText)
        newSet.addAll(oldSet!!)
        prefs.edit().putStringSet("notifications_set", newSet).apply()
    }

    fun setDestinationId(destinationId: String?) {
        u_2.t(primary as SharedPreferences, "destination_id", destinationId)
    }

    fun addStayNeedToSend(stayIdAndUserId: String?) {
        val stringSet = HashSet<String>()
        val prefs = primary as SharedPreferences
        val oldSet = prefs.getStringSet("stays_need_to_send", stringSet)
        val newSet = HashSet<String?>()
        newSet.add(stayIdAndUserId)
        newSet.addAll(oldSet!!)
        prefs.edit().putStringSet("stays_need_to_send", newSet).apply()
    }

    fun setDestinationImage(destinationImage: String?) {
        u_2.t(primary as SharedPreferences, "destination_image", destinationImage)
    }

    /** Builds the work request, then starts over with a fresh id and a copy of the spec. */
    fun buildWorkRequest(): androidx.work.w_2 {
        val id = primary as UUID
        val spec = secondary as p
        @Suppress("UNCHECKED_CAST")
        val tags = tertiary as LinkedHashSet<String>
        val workRequest = androidx.work.w_2(id, spec, tags)
        val constraints = (secondary as p).j
        // Any of these four settings counts as a constraint that expedited work rejects. The
        // checks below run after the request object is built, so a failing check throws and
        // nothing is returned.
        val hasConstraints = !(constraints.h.isEmpty() && !constraints.d && !constraints.b && !constraints.c)
        val currentSpec = secondary as p
        if (currentSpec.q) {
            if (hasConstraints) {
                throw IllegalArgumentException("Expedited jobs only support network and storage constraints")
            }
            if (currentSpec.g > 0L) {
                throw IllegalArgumentException("Expedited jobs cannot be delayed")
            }
        }
        // After building, the id is regenerated and the spec is rebuilt with copies of e, f and j.
        // A second build from this holder then gets a new id and does not share those objects with
        // the request just returned.
        val uuid = UUID.randomUUID()
        primary = uuid
        val idString = uuid.toString()
        val other = secondary as p
        secondary = p(
            idString, other.b, other.c, other.d, androidx.work.i_2(other.e), androidx.work.i_2(other.f), other.g,
            other.h, other.i, androidx.work.e_2(other.j), other.k, other.l, other.m, other.n, other.o, other.p,
            other.q, other.r, other.s, v = other.v, w = other.w
        )
        return workRequest
    }

    fun setDestinationLanguage(destinationLanguage: String?) {
        u_2.t(primary as SharedPreferences, "destination_language", destinationLanguage)
    }

    fun clearAddressesOnMap() {
        val stringSet = HashSet<String>()
        (primary as SharedPreferences).edit().putStringSet("stored_addresses_on_map", stringSet).apply()
    }

    fun setDestinationPassword(destinationPassword: String?) {
        u_2.t(primary as SharedPreferences, "destination_password", destinationPassword)
    }

    @Synchronized
    fun getListCopy(): ArrayList<Any?> {
        val list = ArrayList<Any?>()
        @Suppress("UNCHECKED_CAST")
        list.addAll(tertiary as ArrayList<Any?>)
        return list
    }

    fun setFirstDownloadPartner(firstDownloadPartner: String?) {
        u_2.t(primary as SharedPreferences, "first_download_partner", firstDownloadPartner)
    }

    fun setFirstDownloadPartnerBgColor(bgColor: String?) {
        u_2.t(primary as SharedPreferences, "first_download_partner_bg_color", bgColor)
    }

    fun decodeBitmap(options: BitmapFactory.Options?): Bitmap? {
        when (kind) {
            6 -> {
                val stream = (primary as h_2).b as v_2
                // The stream is reset so decoding starts from the first byte even after the image
                // type was read from it.
                stream.reset()
                return BitmapFactory.decodeStream(stream, null, options)
            }
            else -> return BitmapFactory.decodeFileDescriptor((tertiary as h_2).e().fileDescriptor, null, options)
        }
    }

    fun setFirstDownloadPartnerFontColor(fontColor: String?) {
        u_2.t(primary as SharedPreferences, "first_download_partner_font_color", fontColor)
    }

    override fun onMenuItemClick(item: PopupMenuItem, view: View?): Boolean {
        val itemId = item.id
        // Item 99 opens the message history. Any other id not handled below still returns true.
        if (itemId != 99) {
            val dialogManager = DialogManagerHolder.manager
            when (itemId) {
                0 -> {
                    item.colorRes = 2131099785
                    (tertiary as CustomHolderMessagesActivity).menuPopup.popupWindow.dismiss()
                    val monitoredPractiveIntent = Intent(
                        (tertiary as CustomHolderMessagesActivity).activityContext,
                        ChatUserProfileActivity::class.java
                    )
                    monitoredPractiveIntent.putExtra("chatUserId", primary as String?)
                    monitoredPractiveIntent.putExtra("chatRoomId", (tertiary as CustomHolderMessagesActivity).chatRoomId)
                    monitoredPractiveIntent.putExtra("hotelIdExtras", (tertiary as CustomHolderMessagesActivity).chatRoom.hotelId)
                    (tertiary as CustomHolderMessagesActivity).startActivity(monitoredPractiveIntent)
                    return true
                }

                1 -> {
                    if ((tertiary as CustomHolderMessagesActivity).isActionBlocked()) {
                        (tertiary as CustomHolderMessagesActivity).showBlockedNotice()
                        return true
                    }
                    item.colorRes = 2131099785
                    (tertiary as CustomHolderMessagesActivity).menuPopup.popupWindow.dismiss()
                    val activity = tertiary as CustomHolderMessagesActivity
                    val userId = primary as String?
                    val waitFlag = BooleanHolder()
                    // Looks for an existing one-to-one room with this user. waitFlag is set by the
                    // lookup and adds a waiting note to the messages below.
                    val oneMember = activity.chatRepository.getChatRoomIdWithMeAndOneMember(
                        activity.currentUser.id,
                        userId,
                        activity.chatRoom.hotelId,
                        true,
                        waitFlag
                    )

                    // The found room is the one already open, so only a notice is shown.
                    if (oneMember != null && oneMember == activity.chatRoom.id) {
                        var localizedString = activity.resources.getString(2131886358)
                        if (waitFlag.value) {
                            localizedString += ". " + activity.resources.getString(2131886344) + "."
                        }
                        AGActionBarActivity.showToast(localizedString)
                        return true
                    }
                    if (oneMember == null) {
                        // Requires the shared instance to be set, or this throws.
                        val hashMap = instance!!.getStringMap("cipherKeys")
                        var newChatRoom: ChatRoom? = null
                        try {
                            val keys = ChatCrypto.generateRoomKeys()
                            if (keys != null && keys.size == 2) {
                                val time = System.currentTimeMillis()
                                val newChatRoomId = UUID.randomUUID().toString()
                                val strings = HashSet<String?>()
                                strings.add(activity.currentUser.id)
                                strings.add(userId)
                                newChatRoom = ChatRoom()
                                newChatRoom.id = newChatRoomId
                                newChatRoom.name = activity.resources.getString(2131886346)
                                newChatRoom.isPublic = "false"
                                newChatRoom.type = 2
                                newChatRoom.createdAt = time
                                newChatRoom.ownerId = activity.currentUser.id
                                newChatRoom.hotelId = activity.chatRoom.hotelId
                                newChatRoom.isDeleted = "false"
                                newChatRoom.status = 0
                                newChatRoom.publicKey = keys[0]
                                // An insert result of 0 means the room was not created, and the
                                // partly created room is deleted.
                                if (activity.chatRepository.insertChatRoomByMyOwn(newChatRoom, strings, keys[1]) == 0) {
                                    AGActionBarActivity.showToast(activity.resources.getString(2131887310))
                                    activity.chatRepository.deleteRoom(newChatRoom.id)
                                    return true
                                }
                                // The room key is saved under the new room id only after the
                                // insert succeeds.
                                hashMap[newChatRoomId] = keys[1]
                                instance!!.putJsonMap(hashMap, "cipherKeys")
                                val intent = Intent(activity, CustomHolderMessagesActivity::class.java)
                                intent.putExtra("roomId", newChatRoomId)
                                intent.putExtra("ignoreStatusInvited", true)
                                activity.startActivity(intent)
                                return true
                            }
                            AGActionBarActivity.showToast(activity.getString(2131886583))
                            return true
                        } catch (e: Exception) {
                            u_2.x(activity, 2131887310, "CustomHolderMessagesActivity", "Exception!!!", e)
                            // A room that was built before the failure is deleted again.
                            if (newChatRoom != null) {
                                activity.chatRepository.deleteRoom(newChatRoom.id)
                            }
                            return true
                        }
                    }
                    if (oneMember == "STATUS_INVITED") {
                        activity.showInfoMessage(activity.resources.getString(2131886402))
                        return true
                    }
                    if (oneMember == "STATUS_REJECTED") {
                        activity.showInfoMessage(activity.resources.getString(2131886399))
                        return true
                    }
                    if (oneMember == "STATUS_DEACTIVATED_BY_ADMIN") {
                        activity.showInfoMessage(activity.resources.getString(2131886410))
                        return true
                    }

                    if (waitFlag.value) {
                        u_2.w(activity, 2131886344)
                    }
                    val monitoredPractiveIntent = Intent(activity, CustomHolderMessagesActivity::class.java)
                    monitoredPractiveIntent.putExtra("roomId", oneMember)
                    activity.startActivity(monitoredPractiveIntent)
                    return true
                }

                2 -> {
                    item.colorRes = 2131099785
                    (tertiary as CustomHolderMessagesActivity).menuPopup.popupWindow.dismiss()
                    item.colorRes = 2131099785
                    (tertiary as CustomHolderMessagesActivity).menuPopup.popupWindow.dismiss()
                    val monitoredPractiveIntent = Intent(
                        (tertiary as CustomHolderMessagesActivity).activityContext,
                        ChatRoomsListActivity::class.java
                    )
                    monitoredPractiveIntent.putExtra("userId", primary as String?)
                    monitoredPractiveIntent.putExtra("roomId", (tertiary as CustomHolderMessagesActivity).chatRoomId)
                    (tertiary as CustomHolderMessagesActivity).startActivity(monitoredPractiveIntent)
                    return true
                }

                3 -> {
                    if ((tertiary as CustomHolderMessagesActivity).isActionBlocked()) {
                        (tertiary as CustomHolderMessagesActivity).showBlockedNotice()
                        return true
                    }
                    item.colorRes = 2131099785
                    (tertiary as CustomHolderMessagesActivity).menuPopup.popupWindow.dismiss()
                    val activity = tertiary as CustomHolderMessagesActivity
                    val myId = activity.currentUser.id
                    // Items 3 and 4 start the same action for the other user and differ only in
                    // the final flag.
                    val otherId = (secondary as ChatUser).id
                    activity.runOnUiThread(ChatUserActionRunnable(activity, myId, otherId, null, true))
                    return true
                }

                4 -> {
                    if ((tertiary as CustomHolderMessagesActivity).isActionBlocked()) {
                        (tertiary as CustomHolderMessagesActivity).showBlockedNotice()
                        return true
                    }
                    item.colorRes = 2131099785
                    (tertiary as CustomHolderMessagesActivity).menuPopup.popupWindow.dismiss()
                    val activity = tertiary as CustomHolderMessagesActivity
                    val myId = activity.currentUser.id
                    val otherId = (secondary as ChatUser).id
                    activity.runOnUiThread(ChatUserActionRunnable(activity, myId, otherId, null, false))
                    return true
                }

                5 -> {
                    item.colorRes = 2131099785
                    (tertiary as CustomHolderMessagesActivity).menuPopup.popupWindow.dismiss()
                    val activity = tertiary as CustomHolderMessagesActivity
                    val userId = primary as String?
                    val alert = dialogManager.createDialog(
                        activity,
                        null,
                        activity.getString(2131886304),
                        activity.getString(2131886173),
                        activity.getString(2131886170),
                        UserActionDialogListener(activity, userId, 0),
                        SimpleDialogListener(5),
                        2131558534
                    )
                    // Only the dialog buttons can close it. A touch outside does nothing.
                    alert.setCanceledOnTouchOutside(false)
                    alert.show()
                    return true
                }

                6 -> {
                    item.colorRes = 2131099785
                    (tertiary as CustomHolderMessagesActivity).menuPopup.popupWindow.dismiss()
                    val activity = tertiary as CustomHolderMessagesActivity
                    val userId = primary as String?
                    val alert = dialogManager.createDialog(
                        activity,
                        null,
                        activity.getString(2131886287),
                        activity.getString(2131886173),
                        activity.getString(2131886170),
                        UserActionDialogListener(activity, userId, 1),
                        SimpleDialogListener(5),
                        2131558534
                    )
                    alert.setCanceledOnTouchOutside(false)
                    alert.show()
                    return true
                }
            }
            return true
        }
        item.colorRes = 2131099785
        (tertiary as CustomHolderMessagesActivity).menuPopup.popupWindow.dismiss()
        val activityIntent = Intent(
            (tertiary as CustomHolderMessagesActivity).activityContext,
            MessagesHistoryActivity::class.java
        )
        activityIntent.putExtra("userId", primary as String?)
        (tertiary as CustomHolderMessagesActivity).startActivity(activityIntent)
        return true
    }

    fun setGpsToChat(gpsToChat: String?) {
        u_2.t(primary as SharedPreferences, "gps_to_chat", gpsToChat)
    }

    /** Returns the stored view model for the key if it has the class, else creates and stores a new one. */
    fun <T : S_2> setOrCreateViewModel(key: String, viewModelClass: Class<T>): T {
        val store = primary as X_2
        val viewModels = store.a
        val existing = viewModels.get(key) as S_2?
        val isInstance = viewModelClass.isInstance(existing)
        val factory = secondary as V_2
        if (isInstance) {
            // A reused view model is reattached to the lifecycle only when the factory is a P_2
            // whose lifecycle d is set.
            val requeryFactory: P_2? = if (factory is P_2) {
                factory
            } else {
                null
            }
            if (requeryFactory != null) {
                val lifecycle = requeryFactory.d
                if (lifecycle != null) {
                    val registry = requeryFactory.e
                    M_2.a(existing!!, registry!!, lifecycle)
                }
            }
            @Suppress("UNCHECKED_CAST")
            return existing as T
        }
        // New models get a copy of the default extras with the key added, so the shared defaults
        // are never changed.
        val extras = e0.d_2(tertiary as e0.b_2)
        extras.a.put(T_2.b, key)
        val viewModel: T = try {
            factory.b(viewModelClass, extras)
        } catch (e: AbstractMethodError) {
            factory.a(viewModelClass)
        }
        // A model of a different class stored under the same key is replaced, and the old one gets
        // onCleared.
        val previous = viewModels.put(key, viewModel) as S_2?
        previous?.onCleared()
        return viewModel
    }

    fun setNightMode(shouldBeHidden: Boolean) {
        (primary as SharedPreferences).edit().putBoolean("hide_bottom_rectangle", shouldBeHidden).apply()
    }

    fun getBackofficeLoginPartnerId(): String? {
        return (primary as SharedPreferences).getString("backoffice_login_partner_id", null)
    }

    fun setHotelImage(url: String?) {
        u_2.t(primary as SharedPreferences, "hotel_image", url)
    }

    fun getChatProfileId(): String? {
        return (primary as SharedPreferences).getString("chat_profile_id", null)
    }

    fun setHotelLanguage(hotelLanguage: String?) {
        u_2.t(primary as SharedPreferences, "hotel_language", hotelLanguage)
    }

    /** Defaults to the device language when the app offers it, else to English. */
    fun getCurrentLanguage(): String? {
        // A stored language always wins. Otherwise the device language is used when it is in the
        // offered list, else "en". For example, a device set to "de" gets "de" only if "de" is
        // listed.
        val languages = AGApplication.instance.resources.getTextArray(2130903045)
        for (i in languages.indices) {
            if (languages[i].toString() == Locale.getDefault().language) {
                return (primary as SharedPreferences).getString("current_language", Locale.getDefault().language)
            }
        }
        return (primary as SharedPreferences).getString("current_language", "en")
    }

    fun setHotelName(name: String?) {
        u_2.t(primary as SharedPreferences, "hotel_name", name)
    }

    fun getDestinationIdOrEmpty(): String? {
        // Unlike getDestinationId, this returns "" rather than null when nothing is stored.
        return (primary as SharedPreferences).getString("destination_id", "")
    }

    fun setHotelPassword(hotelPassword: String?) {
        u_2.t(primary as SharedPreferences, "hotel_password", hotelPassword)
    }

    fun getDestinationId(): String? {
        return (primary as SharedPreferences).getString("destination_id", null)
    }

    fun setIsFirstRun(isFirstRun: Boolean) {
        (primary as SharedPreferences).edit().putBoolean("is_first_run", isFirstRun).apply()
    }

    fun getDestinationImage(): String? {
        return (primary as SharedPreferences).getString("destination_image", null)
    }

    fun setLastNotificationTimeStamp(lastTimeStamp: Long) {
        (primary as SharedPreferences).edit().putLong("last_notification_time_stamp", lastTimeStamp).apply()
    }

    fun getDestinationLanguage(): String? {
        val defaultLanguage = Language.en.toString()
        return (primary as SharedPreferences).getString("destination_language", defaultLanguage)
    }

    fun setLastPageId(lastPageId: String?) {
        u_2.t(primary as SharedPreferences, "last_page_id", lastPageId)
    }

    fun getEnPushOwners(): MutableSet<String>? {
        val stringSet = HashSet<String>()
        return (primary as SharedPreferences).getStringSet("en_push_owners", stringSet)
    }

    fun setLastTimeStamp(lastTimeStamp: Long) {
        (primary as SharedPreferences).edit().putLong("last_time_stamp_from_server", lastTimeStamp).apply()
    }

    fun getFirstDownloadPartner(): String? {
        return (primary as SharedPreferences).getString("first_download_partner", null)
    }

    fun setLastFillAppContainerTime(lastFillAppContainerTime: Long) {
        (primary as SharedPreferences).edit().putLong("last_time_start_fill_app_container", lastFillAppContainerTime).apply()
    }
}
