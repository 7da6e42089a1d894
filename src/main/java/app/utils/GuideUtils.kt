package app.utils

import android.app.AppOpsManager
import android.content.Context
import android.os.Binder
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.os.Process
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.TextView
import androidx.core.view.allViews
import app.guide.model.PoiMapItem
import app.lock.LockContext
import app.lock.LockEntry
import app.lock.LockKey
import app.prefs.PreferenceStore
import app.tasks.AppOpsCompat
import app.tasks.PermissionOpsHelper
import app.viewtags.ViewTagHolder
import com.google.gson.GsonBuilder
import com.cyrotia.audioguide.AGApplication
import com.cyrotia.audioguide.R
import com.cyrotia.audioguide.data.AppData
import f3.a_2
import f3.e_2
import f3.h_2
import f3.p
import java.lang.reflect.Type
import java.util.Collections
import java.util.Locale
import java.util.Objects

abstract class GuideUtils {
    abstract fun isSameKey(resolver: LockContext?, key: LockKey?, key2: LockKey?): Boolean

    abstract fun isSameValue(resolver: LockContext?, value: Any?, value2: Any?): Boolean

    abstract fun isSameRow(resolver: LockContext, bound: LockEntry, row: LockEntry): Boolean

    abstract fun moveEntry(entry: LockEntry?, target: LockEntry?)

    abstract fun acquireLock(entry: LockEntry?, thread: Thread?)

    companion object {
        @JvmStatic
        fun ensureViewTags(view: View) {
            val seq = view.allViews

            for (child in seq) {
                var tags = child.getTag(R.id.view_is_tagger) as ViewTagHolder?
                if (tags == null) {
                    tags = ViewTagHolder()
                    child.setTag(R.id.view_is_tagger, tags)
                }

                val tagList = tags.items
                val lastIdx = tagList.lastIndex
                if (0 <= lastIdx) {
                    // a stored entry can never have the expected type
                    tagList[lastIdx]!!
                    throw ClassCastException()
                }
            }
        }

        @JvmStatic
        fun adjustEditorInfo(outAttrs: EditorInfo, ic: InputConnection?, view: TextView) {
            if (ic != null && outAttrs.hintText == null) {
                // walks up the view ancestors without using them
                var p = view.getParent()
                while (p is View) {
                    p = p.parent
                }
            }
        }

        @JvmStatic
        fun <E> createChannel(
            capacity: Int,
            onBufferOverflow: a_2 = a_2.SUSPEND
        ): e_2<E> = when (capacity) {
            -2 -> if (onBufferOverflow == a_2.SUSPEND) {
                e_2(h_2.b)
            } else {
                // A non-suspending policy gets a buffer of one element so it has something to
                // drop.
                p(1, onBufferOverflow)
            }

            -1 -> {
                if (onBufferOverflow != a_2.SUSPEND) {
                    throw IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow")
                }
                // Keeps only the newest element: one slot, with the oldest dropped on overflow.
                p(1, a_2.DROP_OLDEST)
            }

            0 -> if (onBufferOverflow == a_2.SUSPEND) {
                e_2(0)
            } else {
                p(1, onBufferOverflow)
            }

            // onBufferOverflow is ignored for this capacity.
            Int.MAX_VALUE -> e_2(Int.MAX_VALUE)
            else -> when (onBufferOverflow) {
                a_2.SUSPEND -> {
                    e_2(capacity)
                }

                else -> p(capacity, onBufferOverflow)
            }
        }

        @JvmStatic
        fun parseJson(key: String?, type: Type?): Any? {
            val found: Any? = null
            // A null type returns null without reading preferences; an absent or empty stored
            // string also gives null.
            if (type != null) {
                val jsonStr = PreferenceStore.instance.getString2(key)
                if (jsonStr != null && jsonStr.length != 0) {
                    val gson = GsonBuilder().create()
                    // Malformed JSON throws from Gson instead of returning null.
                    return gson.fromJson(jsonStr, type)
                }
            }
            return found
        }

        @JvmStatic
        fun getTriggerName(tableName: String, triggerType: String): String {
            // For ("poi", "INSERT") this gives `room_table_modification_trigger_poi_INSERT`,
            // backtick-quoted so it works as an SQL identifier.
            return "`room_table_modification_trigger_" + tableName + "_" + triggerType + "`"
        }

        @JvmStatic
        fun writeNullableParcelable(out: Parcel, parcelable: Parcelable?) {
            // A leading int flag (1 present, 0 null) tells the reader whether a parcelable
            // follows, so the flag must be read first.
            if (parcelable != null) {
                out.writeInt(1)
                parcelable.writeToParcel(out, 0)
            } else {
                out.writeInt(0)
            }
        }

        @JvmStatic
        fun saveJson(obj: Any?, backupKey: String) {
            // A null object leaves the stored backup as it was.
            if (obj == null) return
            val gson = GsonBuilder().create()
            val jsonStr = gson.toJson(obj)
            PreferenceStore.instance.putString(backupKey, jsonStr)
        }

        @JvmStatic
        fun filterPois(filterText: String, poiMapItemList: ArrayList<PoiMapItem>?): ArrayList<PoiMapItem>? {
            val filteredList = ArrayList<PoiMapItem>()
            var items: List<PoiMapItem>? = poiMapItemList
            // A null or empty list falls back to the destination's POIs.
            if (items == null || items.isEmpty()) items = AppData.getInstance().destAGPOIs
            if (!filterText.isEmpty()) {
                val iterator: Iterator<*> = items.iterator()
                while (iterator.hasNext()) {
                    val poiMapItem = iterator.next() as PoiMapItem
                    // Items without a title never match. The title is lowercased with the app's
                    // locale and the query with the default locale.
                    if (poiMapItem.poi.title != null && poiMapItem.poi.title.lowercase(
                            AGApplication.appContext.resources.configuration.locale
                        ).contains(filterText.lowercase(
                            Locale.getDefault()
                        ))
                    ) {
                        filteredList.add(poiMapItem)
                    }
                }
            } else {
                // An empty filter returns all destination POIs, even when a non-empty list was
                // passed in.
                filteredList.addAll(AppData.getInstance().destAGPOIs)
            }
            return filteredList
        }

        // Any reflection failure, a null result, or any element that is not an IntArray gives an
        // empty set.
        @JvmStatic
        fun loadEmojiConsistencySet(): Set<*>? {
            return try {
                val clazz = Class.forName("android.text.EmojiConsistency")
                val getEmojiConsistencySet = clazz.getMethod("getEmojiConsistencySet")
                var res = getEmojiConsistencySet.invoke(null) as Set<*>?
                if (res == null) {
                    res = Collections.emptySet<Any?>()
                } else {
                    for (obj in res) {
                        if (obj !is IntArray) {
                            return Collections.emptySet<Any?>()
                        }
                    }
                }
                res
            } catch (e: Throwable) {
                Collections.emptySet<Any?>()
            }
        }

        @JvmStatic
        fun checkPermissionOp(context: Context, permission: String): Int {
            var pid = Process.myPid()
            var uid = Process.myUid()
            var packageName: String? = context.packageName
            if (context.checkPermission(permission, pid, uid) == -1) {
                return -1
            }
            var op = PermissionOpsHelper.permissionToOp(permission)
            if (op == null) {
                // A permission with no matching app op counts as granted.
                return 0
            }
            if (packageName == null) {
                val packageNames = context.packageManager.getPackagesForUid(uid)
                if (packageNames == null || packageNames.size <= 0) {
                    return -1
                }
                packageName = packageNames[0]
            }
            val uid2 = Process.myUid()
            val packageName2: String? = context.packageName
            var mode: Int
            if (uid2 == uid && Objects.equals(packageName2, packageName)) {
                if (Build.VERSION.SDK_INT >= 29) {
                    val appOpsManager: AppOpsManager = AppOpsCompat.getAppOpsManager(context)
                    mode =
                        AppOpsCompat.checkOpNoThrow(appOpsManager, op, Binder.getCallingUid(), packageName)
                    if (mode == AppOpsManager.MODE_ALLOWED) {
                        val opPackageName: String = AppOpsCompat.getOpPackageName(context)
                        mode = AppOpsCompat.checkOpNoThrow(appOpsManager, op, uid, opPackageName)
                    }
                } else {
                    val appOpsManager2 =
                        PermissionOpsHelper.getSystemService(context, AppOpsManager::class.java)
                    mode = PermissionOpsHelper.checkOp(appOpsManager2, op, packageName)
                }
            } else {
                mode = PermissionOpsHelper.checkOp(
                    PermissionOpsHelper.getSystemService(context, AppOpsManager::class.java),
                    op,
                    packageName
                )
            }
            return if (mode == 0) 0 else -2
        }
    }
}
