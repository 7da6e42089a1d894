/*
 * Static helpers for storing Gson JSON in PreferenceStore strings under a key and reading it back,
 * writing an optional Parcelable behind a presence flag, and filtering PoiMapItems by title, with
 * AppData's destination POIs as the fallback list.
 */
package app.utils

import android.os.Parcel
import android.os.Parcelable
import app.guide.model.PoiMapItem
import app.prefs.PreferenceStore
import com.google.gson.GsonBuilder
import com.cyrotia.audioguide.AGApplication
import com.cyrotia.audioguide.data.AppData
import java.lang.reflect.Type
import java.util.Locale

abstract class GuideUtils {
    companion object {
        /**
         * Deserializes the string stored under key into type with a new Gson. Returns null when
         * type is null or the stored string is null or empty.
         */
        @JvmStatic
        fun parseJson(key: String?, type: Type?): Any? {
            val found: Any? = null
            if (type != null) {
                val jsonStr = PreferenceStore.instance.getString2(key)
                if (jsonStr != null && jsonStr.length != 0) {
                    val gson = GsonBuilder().create()
                    return gson.fromJson(jsonStr, type)
                }
            }
            return found
        }

        /**
         * Writes 1 and then the contents, or only 0 for null, so a reader must read this int
         * before unpacking anything.
         */
        @JvmStatic
        fun writeNullableParcelable(out: Parcel, parcelable: Parcelable?) {
            if (parcelable != null) {
                out.writeInt(1)
                parcelable.writeToParcel(out, 0)
            } else {
                out.writeInt(0)
            }
        }

        /**
         * A null obj writes nothing, so any earlier value under backupKey is kept.
         */
        @JvmStatic
        fun saveJson(obj: Any?, backupKey: String) {
            if (obj == null) return
            val gson = GsonBuilder().create()
            val jsonStr = gson.toJson(obj)
            PreferenceStore.instance.putString(backupKey, jsonStr)
        }

        @JvmStatic
        fun filterPois(filterText: String, poiMapItemList: ArrayList<PoiMapItem>?): ArrayList<PoiMapItem>? {
            val filteredList = ArrayList<PoiMapItem>()
            var items: List<PoiMapItem>? = poiMapItemList
            // A null or empty input list falls back to the destination POIs.
            if (items == null || items.isEmpty()) items = AppData.getInstance().destAGPOIs
            if (!filterText.isEmpty()) {
                val iterator: Iterator<*> = items.iterator()
                while (iterator.hasNext()) {
                    val poiMapItem = iterator.next() as PoiMapItem
                    // Case-insensitive substring match that skips null titles; for example, the
                    // filter "tower" keeps "Old Tower Gate".
                    if (poiMapItem.poi.title != null && poiMapItem.poi.title.lowercase(
                            AGApplication.instance.resources.configuration.locale
                        ).contains(filterText.lowercase(
                            Locale.getDefault()
                        ))
                    ) {
                        filteredList.add(poiMapItem)
                    }
                }
            } else {
                // An empty filter returns every destination POI and ignores poiMapItemList.
                filteredList.addAll(AppData.getInstance().destAGPOIs)
            }
            return filteredList
        }
    }
}
