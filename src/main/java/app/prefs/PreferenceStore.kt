/*
 * Keeps a kind code and three untyped slots whose meaning depends on the constructor: kind 0 wraps
 * the app's default SharedPreferences with an AudioManager and a change listener, kind 8 maps keys
 * to dense indices, kind 14 holds an empty list, and the four- and five-argument constructors take
 * whatever slot values the caller passes. Most methods cast primary to SharedPreferences and read
 * or write one key, so they work only when primary holds the preferences, as the kind 0
 * constructor arranges. Other methods read the slots as a reflected method signature, an HTTP
 * client setup, a list, or a chat member menu. Set-valued keys are rewritten from a fresh copy
 * each time, and the JSON map reader and writer share the object's lock.
 */
package app.prefs

import com.cyrotia.audioguide.R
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
import androidx.recyclerview.widget.ViewHelpers
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity
import com.cyrotia.audioguide.ui.activities.PermissionRequestTask
import com.cyrotia.audioguide.ui.activities.chat.ChatMessagesActivity
import com.cyrotia.audioguide.ui.activities.chat.ChatRoomData
import com.cyrotia.audioguide.ui.activities.chat.ChatRoomsListActivity
import com.cyrotia.audioguide.ui.activities.chat.ChatUser
import com.cyrotia.audioguide.ui.activities.chat.ChatUserProfileActivity
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity
import com.cyrotia.audioguide.ui.activities.chat.MessagesHistoryActivity
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import com.cyrotia.audioguide.AGApplication
import com.cyrotia.mtg.model.misc.Language
import crashlog.FileLogger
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
class PreferenceStore(@JvmField var kind: Int) : app.hotels.listeners.MenuItemListener {
    /**
     * Kind 0: the SharedPreferences. Kind 8: the IntArray of key indices. Kind 14: the empty list.
     * For findMethod it is the required return type, for sendRequest the OkHttpClient, and for the
     * member menu the member's id.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Kind 0: the AudioManager. Kind 8: the de-duplicated keys. Kind 14: the same list object as
     * primary. For findMethod it is the method name, for sendRequest the base URL prefix, and for
     * the member menu the ChatUser.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Kind 0: the PreferenceChangeListener. Kind 8: the values, aligned with the keys in
     * secondary. For findMethod it is the parameter types, for sendRequest the Authorization
     * header value, for getListCopy an ArrayList, and for the member menu the
     * CustomHolderMessagesActivity.
     */
    @JvmField
    var tertiary: Any? = null

    /** The app's SharedPreferences (kind 0), the same object as [primary]. */
    @JvmField
    var preferences: Any? = null

    companion object {
        /**
         * Volatile, so an assignment made on one thread is visible to readers on other threads.
         * Reading it before any assignment throws UninitializedPropertyAccessException, which
         * onMenuItemClick does not guard against.
         */
        @Volatile
        @get:JvmName("currentInstance")
        lateinit var instance: PreferenceStore

        @JvmField
        var lastInstance: PreferenceStore? = null

        /**
         * Checks isInitialized first, so callers get null instead of an exception while instance
         * is still unassigned.
         */
        @JvmStatic
        fun getInstance(): PreferenceStore? {
            return if (this::instance.isInitialized) instance else null
        }

        /** Places every value at the slot given by its index, in an array as long as the largest index. */
        @JvmStatic
        fun expandByIndex(values: Array<Any?>, indices: IntArray): Array<Any?> {
            val length = values.size
            // Taking the component type from values keeps the runtime array type, so an
            // Array<String> input yields a String array rather than an Object array.
            val componentType = values.javaClass.componentType
            // The result length is the largest index plus one. Indices [0, 1, 0] give a length of
            // 2. With no indices, maxIndex stays -1, becomes 0, and the result is empty.
            var maxIndex = -1
            for (index in indices) {
                maxIndex = Math.max(maxIndex, index)
            }
            maxIndex++
            @Suppress("UNCHECKED_CAST")
            val expandedArray = java.lang.reflect.Array.newInstance(componentType, maxIndex) as Array<Any?>
            // Loops over values, so indices needs at least values.size entries. When two positions
            // share an index, the later value overwrites the earlier one: values [x, y, z] with
            // indices [0, 1, 0] give [z, y]. Any slot that no index names stays null.
            for (i in 0 until length) {
                expandedArray[indices[i]] = values[i]
            }
            return expandedArray
        }

    }

    /**
     * Fills the slots directly for callers that build a findMethod signature, a request setup or a
     * menu listener. The argument order is first, kind, second, third rather than slot order.
     */
    constructor(first: Any?, kind: Int, second: Any?, third: Any?) : this(kind) {
        primary = first
        secondary = second
        tertiary = third
    }

    /**
     * Sets the same three slots as the four-argument form but takes them in a different order. The
     * Boolean is never read and only tells the overloads apart.
     */
    constructor(third: Any?, first: Any?, second: Any?, kind: Int, unused: Boolean) : this(kind) {
        tertiary = third
        primary = first
        secondary = second
    }











    /**
     * Builds the kind 0 store that every preference getter and setter in this class depends on.
     */
    constructor(application: AGApplication) : this(0) {
        // Keeping the listener in tertiary holds a strong reference to it. This matters because
        // SharedPreferences keeps registered listeners only weakly.
        tertiary = PreferenceChangeListener(this)
        val packageManager = application.packageManager
        secondary = application.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        try {
            // The data directory is looked up but not used.
            val dataDir = packageManager.getPackageInfo(application.packageName, 0).applicationInfo?.dataDir
        } catch (e: PackageManager.NameNotFoundException) {
        }
        // primary and preferences refer to the same SharedPreferences object, so the getters, the
        // setters and sharedPrefs all see one store.
        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)
        primary = defaultSharedPreferences
        preferences = defaultSharedPreferences
        // Registration happens last, once primary is set, so a callback that reaches back into
        // this object finds the preferences in place.
        defaultSharedPreferences.registerOnSharedPreferenceChangeListener(tertiary as PreferenceChangeListener)
    }

    /**
     * Kind 14: both slots share one immutable empty list, so any attempt to add through either
     * slot throws.
     */
    constructor() : this(14) {
        primary = Collections.EMPTY_LIST
        secondary = primary
    }


    /**
     * Kind 8. With keys ["a", "b", "a"] and values [1, 2, 3], the indices are [0, 1, 0], secondary
     * becomes ["a", "b"] and tertiary becomes [3, 2], so the last value given for a repeated key
     * wins.
     */
    constructor(keys: Array<Any?>, values: Array<Any?>) : this(8) {
        // Gives each distinct key an index, in order of first appearance.
        val indices = IntArray(keys.size)
        val indexByKey = HashMap<Any?, Int>()
        for (i in keys.indices) {
            val key = keys[i]
            // HashMap matches keys by equals and hashCode and accepts a null key, so equal but
            // distinct objects share one index.
            var index = indexByKey[key]
            if (index == null) {
                index = indexByKey.size
                indexByKey[key] = index
            }
            indices[i] = index
        }
        // primary keeps the per-position index array, so position i of the inputs maps to slot
        // primary[i] of secondary and tertiary.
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
        ViewHelpers.putString(primary as SharedPreferences, "obb_uri_path_string", obbUriPath)
    }

    /**
     * When nothing is stored, returns the string form of Language.en.
     */
    fun getHotelLanguage(): String? {
        val defaultLanguage = Language.en.toString()
        return (primary as SharedPreferences).getString("hotel_language", defaultLanguage)
    }

    fun setOwnerIdToUnsubscribe(ownerId: String?) {
        ViewHelpers.putString(primary as SharedPreferences, "owner_id_to_unsubscribe", ownerId)
    }

    fun getHotelName(): String? {
        return (primary as SharedPreferences).getString("hotel_name", null)
    }

    fun setRealDestinationName(realDestinationName: String?) {
        ViewHelpers.putString(primary as SharedPreferences, "real_destination_name", realDestinationName)
    }

    /**
     * The value is read as an Int even though the key name suggests a flag. It is 0 when never
     * written.
     */
    fun getHotelsWithActiveChatCount(): Int {
        return (primary as SharedPreferences).getInt("hotels_with_active_chat_exist", 0)
    }

    fun setSearchedAddressOnMap(searchedAddress: String?) {
        ViewHelpers.putString(primary as SharedPreferences, "searched_address_on_map", searchedAddress)
    }


    fun setSecondDownloadPartner(secondDownloadPartner: String?) {
        ViewHelpers.putString(primary as SharedPreferences, "second_download_partner", secondDownloadPartner)
    }

    fun setStayId(stayId: String?) {
        ViewHelpers.putString(primary as SharedPreferences, "stay_id", stayId)
    }

    /**
     * Returns 0 when the time was never stored.
     */
    fun getLastFillAppContainerTime(): Long {
        return (primary as SharedPreferences).getLong("last_time_start_fill_app_container", 0L)
    }

    fun setStoredLatitude(latitude: Float) {
        (primary as SharedPreferences).edit().putFloat("stored_latitude", latitude).apply()
    }

    /** Returns the public method with the stored name and parameter types, or null if it is missing or returns the wrong type. */
    fun findMethod(clazz: Class<*>): Method? {
        // Reads the signature from the slots: secondary is the name, tertiary the parameter types,
        // and primary the expected return type.
        val methodName = secondary as String?
        @Suppress("UNCHECKED_CAST")
        val parameterTypes = tertiary as Array<Class<*>>
        // getMethod finds only public methods, inherited ones included. A missing method yields
        // null instead of propagating NoSuchMethodException.
        var method: Method? = try {
            clazz.getMethod(methodName, *parameterTypes)
        } catch (e: NoSuchMethodException) {
            null
        }
        // Bit 1 is Modifier.PUBLIC, so any method whose modifiers lack that bit is treated as not
        // found.
        if (method != null && (method.modifiers and 1) == 0) {
            method = null
        }
        if (method != null) {
            // A null primary accepts any return type. Otherwise the method's return type must be
            // assignable to primary: primary Object accepts a method returning String, but primary
            // String rejects one returning Object.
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

    /**
     * Returns a fresh empty set when the key is absent. The set returned by getStringSet must not
     * be modified, which is why the add and remove methods below copy it before writing.
     */
    fun getMustBePushOwners(): MutableSet<String>? {
        val stringSet = HashSet<String>()
        return (primary as SharedPreferences).getStringSet("must_be_push_owners", stringSet)
    }

    fun putString(key: String?, text: String?) {
        ViewHelpers.putString(primary as SharedPreferences, key, text)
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


    fun getOverwriteDestColorText(): String? {
        return (primary as SharedPreferences).getString("overwrite_dest_color_text", null)
    }

    fun getRealDestinationName(): String? {
        return (primary as SharedPreferences).getString("real_destination_name", null)
    }

    /**
     * Null or empty ids are ignored, so this method cannot clear a stored city id.
     */
    fun setHotelCityId(hotelCityId: String?) {
        if (hotelCityId != null && hotelCityId.isNotEmpty()) {
            ViewHelpers.putString(primary as SharedPreferences, "hotelCityId", hotelCityId)
        }
    }

    /**
     * Returns "-1" rather than null when no stay is stored, so callers compare against that
     * marker.
     */
    fun getStayId(): String? {
        return (primary as SharedPreferences).getString("stay_id", "-1")
    }

    /**
     * Like setHotelCityId, it skips null or empty ids, so a stored hotel id survives such a call.
     */
    fun setHotelId(hotelId: String?) {
        if (hotelId != null && hotelId.isNotEmpty()) {
            ViewHelpers.putString(primary as SharedPreferences, "hotelId", hotelId)
        }
    }

    fun getString(key: String?): String? {
        return (primary as SharedPreferences).getString(key, null)
    }

    fun getTokenForChat(): String? {
        return (primary as SharedPreferences).getString("token_for_chat", null)
    }


    fun sendRequest(path: String, method: String?, body: RequestBody?, callback: Callback) {
        // Strips one leading slash before appending to the base in secondary. A base of "api/"
        // with path "/rooms" gives "api/rooms". A path starting with two slashes keeps one of
        // them.
        val relativePath = if (path.startsWith("/")) path.substring(1) else path
        val builder = Request.Builder()
        builder.url((secondary as String?) + relativePath)
        builder.header("Authorization", tertiary as String?)
        builder.header("Content-Type", "application/json")
        // The method and body are passed to OkHttp as given; OkHttp rejects combinations such as
        // GET with a body when the request is built.
        builder.method(method, body)
        val request = builder.build()
        val client = primary as OkHttpClient
        // enqueue returns immediately; the result or failure arrives later through callback on an
        // OkHttp dispatcher thread, not on the caller's thread.
        client.newCall(request).enqueue(callback)
    }

    fun invokeMethod(socket: SSLSocket, vararg args: Any?): Any? {
        // A method that is missing, not public, or has the wrong return type is reported as an
        // AssertionError naming the method from secondary.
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

    fun invokeOptionalMethod(socket: SSLSocket, vararg args: Any?) {
        try {
            // When the socket's class lacks the method, the call does nothing. An
            // IllegalAccessException is also swallowed.
            val method = findMethod(socket.javaClass)
            if (method != null) {
                try {
                    method.invoke(socket, *args)
                } catch (e: IllegalAccessException) {
                }
            }
        } catch (e: InvocationTargetException) {
            // Unwraps the exception thrown by the target method: a RuntimeException is rethrown as
            // it is, and any other exception is wrapped in an AssertionError whose cause is the
            // original.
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
        // Reads the hotelId preference twice; true only for a stored, non-empty id.
        return getHotelId() != null && getHotelId()!!.isNotEmpty()
    }

    @Synchronized
    fun getStringMap(key: String?): HashMap<String, String> {
        val map = HashMap<String, String>()
        try {
            // An absent key falls back to the text of an empty JSONObject, which parses to no
            // entries and so yields an empty map.
            val json = (primary as SharedPreferences).getString(key, JSONObject().toString())
            val jObject = JSONObject(json)
            val keysItr = jObject.keys()
            while (keysItr.hasNext()) {
                val name = keysItr.next()
                // Every value must be a JSON string. A number or nested object makes the cast
                // throw ClassCastException.
                map[name] = jObject.get(name) as String
            }
        } catch (e: Exception) {
            // Any failure is logged and swallowed, so the caller receives the entries copied
            // before the failure, possibly none.
            FileLogger.error("Preferences", "Exception!!!", e)
        }
        return map
    }






    fun removeDestinationId() {
        (primary as SharedPreferences).edit().remove("destination_id").apply()
    }


    fun removeDisPushOwner(ownerId: String?) {
        val stringSet = HashSet<String>()
        val prefs = primary as SharedPreferences
        val oldSet = prefs.getStringSet("dis_push_owners", stringSet)
        // Copies the stored set into a new HashSet, because the set returned by getStringSet must
        // not be changed in place. Removing an id that is not present still rewrites the same
        // contents.
        val newSet = HashSet<String?>(oldSet)
        newSet.remove(ownerId)
        prefs.edit().putStringSet("dis_push_owners", newSet).apply()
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
        // Builds a new set from the id plus the old entries. HashSet drops duplicates, so adding
        // an id that is already stored leaves the contents unchanged.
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
        // Copies the set that getNotificationsSet returns, which is the empty default when the key
        // is absent, then writes the reduced copy back.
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
        try {
            // JSONObject(map) turns the map into JSON text. If that or the write throws, the
            // exception is printed and swallowed, and any earlier value under key stays in place.
            val json = JSONObject(map).toString()
            val editor = (primary as SharedPreferences).edit()
            // The removal is applied first. The same editor then records the JSON and commits it
            // synchronously, so the calling thread waits until the write finishes.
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
        ViewHelpers.putString(primary as SharedPreferences, "backoffice_login_partner_id", backofficeLoginPartnerId)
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
        ViewHelpers.putString(primary as SharedPreferences, "destination_id", destinationId)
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
        ViewHelpers.putString(primary as SharedPreferences, "destination_image", destinationImage)
    }


    fun setDestinationLanguage(destinationLanguage: String?) {
        ViewHelpers.putString(primary as SharedPreferences, "destination_language", destinationLanguage)
    }

    fun clearAddressesOnMap() {
        // Writes an empty set instead of removing the key, so getStringSet afterwards returns that
        // empty set rather than its default.
        val stringSet = HashSet<String>()
        (primary as SharedPreferences).edit().putStringSet("stored_addresses_on_map", stringSet).apply()
    }

    fun setDestinationPassword(destinationPassword: String?) {
        ViewHelpers.putString(primary as SharedPreferences, "destination_password", destinationPassword)
    }

    @Synchronized
    fun getListCopy(): ArrayList<Any?> {
        val list = ArrayList<Any?>()
        @Suppress("UNCHECKED_CAST")
        list.addAll(tertiary as ArrayList<Any?>)
        return list
    }

    fun setFirstDownloadPartner(firstDownloadPartner: String?) {
        ViewHelpers.putString(primary as SharedPreferences, "first_download_partner", firstDownloadPartner)
    }

    fun setFirstDownloadPartnerBgColor(bgColor: String?) {
        ViewHelpers.putString(primary as SharedPreferences, "first_download_partner_bg_color", bgColor)
    }


    fun setFirstDownloadPartnerFontColor(fontColor: String?) {
        ViewHelpers.putString(primary as SharedPreferences, "first_download_partner_font_color", fontColor)
    }


    fun setGpsToChat(gpsToChat: String?) {
        ViewHelpers.putString(primary as SharedPreferences, "gps_to_chat", gpsToChat)
    }


    /**
     * Despite its name, this method writes the hide_bottom_rectangle flag. setHideBottomRectangle
     * forwards here.
     */
    fun setNightMode(shouldBeHidden: Boolean) {
        (primary as SharedPreferences).edit().putBoolean("hide_bottom_rectangle", shouldBeHidden).apply()
    }

    fun getBackofficeLoginPartnerId(): String? {
        return (primary as SharedPreferences).getString("backoffice_login_partner_id", null)
    }

    fun setHotelImage(url: String?) {
        ViewHelpers.putString(primary as SharedPreferences, "hotel_image", url)
    }

    fun getChatProfileId(): String? {
        return (primary as SharedPreferences).getString("chat_profile_id", null)
    }

    fun setChatProfileId(profileId: String?) {
        ViewHelpers.putString(primary as SharedPreferences, "chat_profile_id", profileId)
    }

    fun setHotelLanguage(hotelLanguage: String?) {
        ViewHelpers.putString(primary as SharedPreferences, "hotel_language", hotelLanguage)
    }

    /** Defaults to the device language when the app offers it, else to English. */
    fun getCurrentLanguage(): String? {
        // The language codes the app offers come from the app_languages array resource.
        val languages = AGApplication.instance.resources.getTextArray(R.array.app_languages)
        // The default for an unset value depends on the device: if the locale's language is "de"
        // and "de" is in the array, the result is "de"; otherwise it is "en". A stored
        // current_language always wins over either default.
        for (i in languages.indices) {
            if (languages[i].toString() == Locale.getDefault().language) {
                return (primary as SharedPreferences).getString("current_language", Locale.getDefault().language)
            }
        }
        return (primary as SharedPreferences).getString("current_language", "en")
    }

    fun setHotelName(name: String?) {
        ViewHelpers.putString(primary as SharedPreferences, "hotel_name", name)
    }

    /**
     * Same key as getDestinationId, but an absent value comes back as an empty string instead of
     * null.
     */
    fun getDestinationIdOrEmpty(): String? {
        return (primary as SharedPreferences).getString("destination_id", "")
    }

    fun setHotelPassword(hotelPassword: String?) {
        ViewHelpers.putString(primary as SharedPreferences, "hotel_password", hotelPassword)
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

    /**
     * When nothing is stored, returns the string form of Language.en, matching getHotelLanguage.
     */
    fun getDestinationLanguage(): String? {
        val defaultLanguage = Language.en.toString()
        return (primary as SharedPreferences).getString("destination_language", defaultLanguage)
    }

    fun setLastPageId(lastPageId: String?) {
        ViewHelpers.putString(primary as SharedPreferences, "last_page_id", lastPageId)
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

    /** Cleared when the content is loaded from the server on demand. */
    fun setNeedsUpdate(needsUpdate: Boolean) {
        (primary as SharedPreferences).edit().putBoolean("needs_update", needsUpdate).apply()
    }

    // The same settings under the names other files call them by.
    val sharedPrefs: Any?
        get() = preferences

    /**
     * These aliases forward to the methods above, so both names read and write the same preference
     * keys.
     */
    fun getString2(key: String?): String? = getString(key)

    /**
     * A city here is the destination: getCityId and getCityLang read destination_id and
     * destination_language.
     */
    fun getCityId(): String? = getDestinationId()

    fun getCityLang(): String? = getDestinationLanguage()

    fun getHotelLang(): String? = getHotelLanguage()

    fun saveStringMap(map: Map<*, *>, key: String?) = putJsonMap(map, key)

    fun setFirstRun(isFirstRun: Boolean) = setIsFirstRun(isFirstRun)

    fun setHideBottomRectangle(shouldBeHidden: Boolean) = setNightMode(shouldBeHidden)

    /**
     * Reads last_page_id, the key written by setLastPageId.
     */
    fun getLastPageId(): String? = (primary as SharedPreferences).getString("last_page_id", null)

    /** The first download partner's id ("noFDPForever" once the user declined it). */
    fun getFdpHotelId(): String? = getFirstDownloadPartner()

    /**
     * Returns the destination_image value that setDestinationImage stores.
     */
    fun getDestinationLogo(): String? = getDestinationImage()

    /** A partner (hotel) is selected, so its mode and styling apply. */
    fun isHotelMode(): Boolean = hasHotelId()

    /**
     * Returns the same result as isHotelMode, since both depend only on a non-empty stored hotel
     * id.
     */
    fun isHotelStyleEnabled(): Boolean = hasHotelId()

    /** The partner chosen besides the current one (the second download partner), or null. */
    fun getSecondaryPartnerId(): String? = (primary as SharedPreferences).getString("second_download_partner", null)

    fun setCityClicked(clicked: Boolean) {
        (primary as SharedPreferences).edit().putBoolean("city_clicked", clicked).apply()
    }
    /**
     * The member menu of a chat room (primary: the member's id, secondary: the member,
     * tertiary: the room screen). Item 99 opens the member's message history.
     */
    override fun onMenuItemClick(item: app.hotels.listeners.ItemInfo, view: View?): Boolean {
        // The menu item's id is carried in item.rating. The id 99 skips the when and is handled
        // after it.
        val itemId = item.rating
        if (itemId != 99) {
            when (itemId) {
                0 -> {
                    // Each branch that acts marks the item with the selected color and closes the
                    // menu popup before starting another screen.
                    item.capacity = R.color.chat_attach_item_selected
                    (tertiary as CustomHolderMessagesActivity).menuPopup.window.dismiss()
                    val monitoredPractiveIntent = Intent(
                        (tertiary as CustomHolderMessagesActivity).context,
                        ChatUserProfileActivity::class.java
                    )
                    // The profile screen receives the member id from primary, the current room's
                    // id, and the room title passed as hotelIdExtras.
                    monitoredPractiveIntent.putExtra("chatUserId", primary as String?)
                    monitoredPractiveIntent.putExtra("chatRoomId", (tertiary as CustomHolderMessagesActivity).roomId)
                    monitoredPractiveIntent.putExtra("hotelIdExtras", (tertiary as CustomHolderMessagesActivity).chatRoom.title)
                    (tertiary as CustomHolderMessagesActivity).startActivity(monitoredPractiveIntent)
                    return true
                }

                1 -> {
                    // Starting a private chat is refused while the room's input is locked; a
                    // message is shown and the click still counts as handled.
                    if ((tertiary as CustomHolderMessagesActivity).isInputLocked()) {
                        (tertiary as CustomHolderMessagesActivity).showInputLockedMessage()
                        return true
                    }
                    item.capacity = R.color.chat_attach_item_selected
                    (tertiary as CustomHolderMessagesActivity).menuPopup.window.dismiss()
                    val activity = tertiary as CustomHolderMessagesActivity
                    val userId = primary as String?
                    val waitFlag = java.util.concurrent.atomic.AtomicBoolean()
                    // Returns the id of a room holding just the current user and this member, one
                    // of the STATUS_ strings, or null when no such room exists.
                    val oneMember = activity.chatDb.getChatRoomIdWithMeAndOneMember(
                        activity.currentUser.id,
                        userId,
                        activity.chatRoom.title,
                        true,
                        waitFlag
                    )

                    // If that room is the one already open, only a toast is shown, with an extra
                    // sentence when the member has not accepted yet.
                    if (oneMember != null && oneMember == activity.chatRoom.roomId) {
                        var localizedString = activity.resources.getString(R.string.chat_room_with_member_open)
                        if (waitFlag.get()) {
                            localizedString += ". " + activity.resources.getString(R.string.chat_member_not_accepted_yet) + "."
                        }
                        AGActionBarActivity.showToast(localizedString)
                        return true
                    }
                    if (oneMember == null) {
                        // Reads the stored map of room ids to keys through the companion instance,
                        // which must already be assigned.
                        val hashMap = instance.getStringMap("cipherKeys")
                        var newChatRoom: ChatRoomData? = null
                        try {
                            val keys = ChatMessagesActivity.generateKeyPairBase64()
                            // Continues only when exactly two key strings come back. keys[0] goes
                            // into imageUrl, while keys[1] is handed to insertChatRoomByMyOwn and
                            // kept in cipherKeys.
                            if (keys != null && keys.size == 2) {
                                val time = System.currentTimeMillis()
                                val newChatRoomId = UUID.randomUUID().toString()
                                // The member set holds both user ids. A HashSet collapses them
                                // into one entry if they are equal.
                                val strings = HashSet<String?>()
                                strings.add(activity.currentUser.id)
                                strings.add(userId)
                                newChatRoom = ChatRoomData()
                                newChatRoom.roomId = newChatRoomId
                                newChatRoom.sessionId = activity.resources.getString(R.string.chat_private_room_default_name)
                                newChatRoom.description = "false"
                                newChatRoom.likeCount = 2
                                newChatRoom.timestamp = time
                                newChatRoom.ownerId = activity.currentUser.id
                                newChatRoom.title = activity.chatRoom.title
                                newChatRoom.viewCount = 0
                                newChatRoom.imageUrl = keys[0]
                                // An insert result of 0 counts as failure: the partly created room
                                // is deleted and an error toast is shown.
                                if (activity.chatDb.insertChatRoomByMyOwn(newChatRoom, strings, keys[1]) == 0L) {
                                    AGActionBarActivity.showToast(activity.resources.getString(R.string.rss_load_error))
                                    activity.chatDb.deleteRoom(newChatRoom.roomId)
                                    return true
                                }
                                // The key is saved under the new room's id only after the insert
                                // succeeds, so a failed insert leaves cipherKeys untouched.
                                hashMap[newChatRoomId] = keys[1]
                                instance.putJsonMap(hashMap, "cipherKeys")
                                val intent = Intent(activity, CustomHolderMessagesActivity::class.java)
                                intent.putExtra("roomId", newChatRoomId)
                                intent.putExtra("ignoreStatusInvited", true)
                                activity.startActivity(intent)
                                return true
                            }
                            AGActionBarActivity.showToast(activity.getString(R.string.keys_not_created))
                            return true
                        } catch (e: Exception) {
                            ViewHelpers.showToastAndLog(activity, R.string.rss_load_error, "CustomHolderMessagesActivity", "Exception!!!", e)
                            if (newChatRoom != null) {
                                activity.chatDb.deleteRoom(newChatRoom.roomId)
                            }
                            return true
                        }
                    }
                    // The null case returned above, so from here on oneMember is either a status
                    // string or a room id. Each of the three statuses shows its own dialog instead
                    // of opening a room.
                    if (oneMember == "STATUS_INVITED") {
                        activity.showMessageDialog(activity.resources.getString(R.string.chat_you_are_invited), "")
                        return true
                    }
                    if (oneMember == "STATUS_REJECTED") {
                        activity.showMessageDialog(activity.resources.getString(R.string.chat_you_rejected), "")
                        return true
                    }
                    if (oneMember == "STATUS_DEACTIVATED_BY_ADMIN") {
                        activity.showMessageDialog(activity.resources.getString(R.string.chat_you_were_deactivated), "")
                        return true
                    }

                    // Any remaining value is treated as a room id and that room is opened; a toast
                    // first notes when the member has not accepted yet.
                    if (waitFlag.get()) {
                        ViewHelpers.showToast(activity, R.string.chat_member_not_accepted_yet)
                    }
                    val monitoredPractiveIntent = Intent(activity, CustomHolderMessagesActivity::class.java)
                    monitoredPractiveIntent.putExtra("roomId", oneMember)
                    activity.startActivity(monitoredPractiveIntent)
                    return true
                }

                2 -> {
                    item.capacity = R.color.chat_attach_item_selected
                    (tertiary as CustomHolderMessagesActivity).menuPopup.window.dismiss()
                    item.capacity = R.color.chat_attach_item_selected
                    (tertiary as CustomHolderMessagesActivity).menuPopup.window.dismiss()
                    val monitoredPractiveIntent = Intent(
                        (tertiary as CustomHolderMessagesActivity).context,
                        ChatRoomsListActivity::class.java
                    )
                    monitoredPractiveIntent.putExtra("userId", primary as String?)
                    monitoredPractiveIntent.putExtra("roomId", (tertiary as CustomHolderMessagesActivity).roomId)
                    (tertiary as CustomHolderMessagesActivity).startActivity(monitoredPractiveIntent)
                    return true
                }

                // Ids 3 and 4 share one path; the last PermissionRequestTask argument is true only
                // for id 3.
                3, 4 -> {
                    if ((tertiary as CustomHolderMessagesActivity).isInputLocked()) {
                        (tertiary as CustomHolderMessagesActivity).showInputLockedMessage()
                        return true
                    }
                    item.capacity = R.color.chat_attach_item_selected
                    (tertiary as CustomHolderMessagesActivity).menuPopup.window.dismiss()
                    val activity = tertiary as CustomHolderMessagesActivity
                    val myId = activity.currentUser.id
                    // The other party's id comes from the ChatUser in secondary, not from primary.
                    val otherId = (secondary as ChatUser).id
                    // The task is posted to the UI thread through runOnUiThread instead of running
                    // directly.
                    activity.runOnUiThread(PermissionRequestTask(activity, myId, otherId, null, itemId == 3))
                    return true
                }
            }
            // Any id without a branch, other than 99, does nothing and still reports the click as
            // handled.
            return true
        }
        // Id 99 opens the message history screen for the member id held in primary.
        item.capacity = R.color.chat_attach_item_selected
        (tertiary as CustomHolderMessagesActivity).menuPopup.window.dismiss()
        val activityIntent = Intent(
            (tertiary as CustomHolderMessagesActivity).context,
            MessagesHistoryActivity::class.java
        )
        activityIntent.putExtra("userId", primary as String?)
        (tertiary as CustomHolderMessagesActivity).startActivity(activityIntent)
        return true
    }
}
