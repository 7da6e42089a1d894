/*
 * Acts as a zero-argument function whose result depends on mode. In mode 1 it sends the keys of
 * the stored scannedCities map as destination ids to a language-specific endpoint, then writes the
 * response as JSON to placesCache2.json in app storage. Any other mode returns a simple list
 * ArrayAdapter over the owner's items. The file write happens while holding
 * AppData.CITIES_MONITOR, so it is serialized with other code that locks the same object. Mode 1
 * logs errors with the owner's tag, swallows them and still returns Unit.
 */
package com.cyrotia.audioguide.ui.activities

import android.widget.ArrayAdapter
import com.google.gson.Gson
import com.cyrotia.audioguide.data.AppData
import com.cyrotia.audioguide.data.hotels.ResponseHolder
import com.cyrotia.audioguide.data.places.CitiesContainer
import com.cyrotia.utils.hotels.HttpRequestHelper
import crashlog.FileLogger
import app.monitor.AppState
import app.prefs.PreferenceStore
import java.io.File

class CitiesLoadTask(
    private val owner: KtTest,
    private val mode: Int
) : () -> Any? {

    override fun invoke(): Any? {
        when (mode) {
            1 -> {
                try {
                    println("QWERTY 11111111111111111111")

                    // Сборка JSON
                    val ids = java.lang.StringBuilder()
                    val cities = PreferenceStore.instance.getStringMap("scannedCities").entries

                    // With keys A and B this builds {"withDestinationIds": ["A","B"],
                    // "getActive":"true"}. An empty map gives an empty array, and the request is
                    // still sent.
                    ids.append("{\"withDestinationIds\": [")
                    var counter: Int = 0
                    for (city in cities) {
                        // The counter puts a comma before every id except the first.
                        if (counter > 0) {
                            ids.append(",")
                        }
                        ids.append("\"").append(city.key).append("\"")
                        counter++
                    }
                    val jsn = ids.append("]")
                        .append(", \"getActive\":\"true\"}")
                        .toString()

                    // Сетевой запрос
                    val response: ResponseHolder<CitiesContainer> = HttpRequestHelper.sendHttpRequestForCities(
                        "https://service.example/rest/datapub/mobdestinations/${PreferenceStore.instance.getCurrentLanguage()}",
                        jsn
                    )

                    println("QWERTY 2222222222222222")

                    // Запись в файл
                    synchronized(AppData.CITIES_MONITOR) {
                        try {
                            val result: String = Gson().toJson(response.response)
                            val outputFile =
                                StringBuilder(AppState.getStoragePath().toString())
                                    .append(File.separator).append("placesCache2.json").toString()
                            // Sleeps five seconds while still holding the monitor, so every thread
                            // waiting on CITIES_MONITOR is held back that long too.
                            Thread.sleep(5000)
                            val file: File = File(outputFile)
                            // The writer replaces the file rather than appending to it. use closes
                            // it even if write throws.
                            file.bufferedWriter().use { it.write(result) }

                            println("QWERTY 333333333333333333")
                            println("QWERTY 44444444444444444444")
                        } catch (e: Exception) {
                            // Catches serialization and file failures inside the lock, so the
                            // outer handler only sees failures from building the body or sending
                            // the request.
                            FileLogger.logErrorWithThrowable(owner.tag, "Exception!!!", e)
                        }
                    }
                } catch (e: Exception) {
                    FileLogger.logErrorWithThrowable(owner.tag, "Exception!!!", e)
                }
                println("QWERTY 5555555555555555555")
                // Returns Unit whether or not the load succeeded, so callers cannot tell success
                // from failure by the result.
                return Unit
            }
            else -> {
                // No network or file work happens here. The adapter uses the owner as its context
                // and reads owner.items as given.
                return ArrayAdapter(
                    owner,
                    android.R.layout.simple_list_item_1,
                    owner.items
                )
            }
        }

    }
}
