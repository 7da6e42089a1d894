/*
 * Downloads a PDF from a URL into the app's RESTImageCache folder on a background thread, and
 * reports progress through a per-key counter held in AppData. The constructor stores the activity,
 * the hotel key and the URL, and run uses kind to pick which activity type target is cast to;
 * kinds 2 and 3 follow the same steps. Each download writes to a name ending in "_" and publishes
 * a 0–100 percentage while it reads. Once the streams are closed, a complete file is renamed and
 * its completion time is recorded under "pdfCreateTime" in PreferenceStore. When too little
 * storage would remain, the activity's pdfHandler is sent message 4 instead.
 */
package app.tasks4

import com.cyrotia.audioguide.data.AppData
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelNotificationViewActivity
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoInformationActivity
import app.monitor.AppState
import app.prefs.PreferenceStore
import util.StringUtils
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runnable that performs one of several background jobs; [kind] selects the job and
 * [data], [extra] and [target] hold its inputs.
 */
class BackgroundTask : Runnable {
    /**
     * Activity that receives the low-space message. It is cast to
     * HotelInfoHotelNotificationViewActivity for kind 2 and to HotelInfoInformationActivity for
     * kind 3, inside the try, so a mismatched type is caught and logged.
     */
    @JvmField
    var target: Any? = null
    /**
     * Hotel key: it names the cached file and keys both the AppData progress counter and the
     * pdfCreateTime entry.
     */
    @JvmField
    var data: Any? = null
    /**
     * URL string of the PDF to fetch.
     */
    @JvmField
    var extra: Any? = null
    /**
     * Only 2 and 3 start a download; any other value makes run do nothing.
     */
    @JvmField
    val kind: Int

    override fun run() {
        when (kind) {
            // Same steps as downloadPdf, but target is treated as
            // HotelInfoHotelNotificationViewActivity and errors are logged under that tag.
            2 -> {
                // Downloads the PDF into the image cache; once fully loaded the file loses its trailing "_"
                val builder = StringBuilder()
                builder.append(AppState.getStoragePath())
                StringUtils.appendAll(builder, File.separator, "RESTImageCache", File.separator)
                // The "_" suffix marks the file as partial; for example, key "h1" gives
                // <storage>/RESTImageCache/h1_.
                val fileName = StringUtils.appendAndBuild(builder, data as String?, "_")
                var outputStream: OutputStream? = null
                var `is`: BufferedInputStream? = null
                var conn :HttpURLConnection? = null
                try {
                    conn = URL(extra as String).openConnection() as HttpURLConnection
                    val length = conn!!.contentLength.toLong()
                    val freeSpace = AppState.getStoragePath()
                    // Free space and content length are each truncated to whole megabytes. With
                    // 100.9 MB free and an 80.5 MB file, 100 - 80 = 20, which is not below 20, so
                    // the download proceeds.
                    val size = (File(freeSpace).freeSpace / 1048576f).toLong()
                    // less than 20 MB would be left after the download
                    if ((size - (length / 1048576f).toLong()) < 20) {
                        val ahia = target as HotelInfoHotelNotificationViewActivity
                        if (ahia.pdfHandler != null) {
                            // Message 4 tells the activity the download was skipped for lack of
                            // space; no file is opened and the counter is not reset.
                            ahia.pdfHandler!!.sendEmptyMessage(4)
                        }
                    } else {
                        // The counter is created once per key and then overwritten on every chunk.
                        // An existing counter is reused and reset to zero.
                        if (AppData.getInstance().getLoadedPdfProgress(data as String?) == null) {
                            val atomic = AtomicInteger(0)
                            AppData.getInstance().setLoadedPdfProgress(data as String?, atomic)
                        } else {
                            AppData.getInstance().getLoadedPdfProgress(data as String?)!!.set(0)
                        }
                        `is` = BufferedInputStream(conn!!.inputStream)
                        // Writes go to the underscore name, so the final name never holds partial
                        // content.
                        outputStream = BufferedOutputStream(FileOutputStream(fileName), 100000)
                        val buffer1 = ByteArray(100000)
                        var count: Int
                        var downloaded: Long = 0
                        while (`is`!!.read(buffer1, 0, 100000).also { count = it } >= 0) {
                            downloaded += count
                            // Percentage of bytes read so far over contentLength, truncated. For
                            // example, 2,500,000 of 5,000,000 bytes sets 50, and the counter
                            // reaches 100 only when all announced bytes have arrived.
                            AppData.getInstance().getLoadedPdfProgress(data as String?)!!.set(((downloaded.toDouble() / length.toDouble()) * 100).toInt())
                            outputStream!!.write(buffer1, 0, count)
                        }
                    }
                } catch (exception: Exception) {
                    // Errors end the download without being rethrown; the finally block still
                    // closes the streams and decides on the rename.
                    crashlog.FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationViewActivity", "Exception!!!", exception)
                } finally {
                    try {
                        // Closing flushes the 100000-byte buffer, so the file is complete before
                        // any rename.
                        outputStream?.close()
                    } catch (ignored: Exception) {
                    }

                    try {
                        `is`?.close()
                    } catch (ignored: Exception) {
                    }
                    if (conn != null) conn!!.disconnect()
                    val progress = AppData.getInstance().getLoadedPdfProgress(data as String?)
                    // A transfer interrupted before the last chunk leaves the counter below 100,
                    // so the file keeps its "_" name.
                    if (progress != null && progress.get() >= 100) {
                        try {
                            val file = File(fileName)
                            // Drops the last character, which is the "_" added when the name was
                            // built.
                            file.renameTo(File(fileName.substring(0, fileName.length - 1)))
                            val pdfCreateTimes = app.prefs.PreferenceStore.instance.getStringMap("pdfCreateTime")
                            // Completion time in epoch milliseconds, stored as a string in the map
                            // persisted under pdfCreateTime.
                            pdfCreateTimes[data as String] = System.currentTimeMillis().toString() + ""
                            app.prefs.PreferenceStore.instance.putJsonMap(pdfCreateTimes, "pdfCreateTime")
                        } catch (t: Throwable) {
                            crashlog.FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationViewActivity", "Exception!!!", t)
                        }
                    }
                }
            }
            // Same download, with target treated as HotelInfoInformationActivity.
            3 -> downloadPdf()
        }
    }

    /**
     * The parameter is typed as the shared AGActionBarActivity base, so either activity can be
     * passed; which cast run applies depends only on kind.
     */
    constructor(hotelInfoInformationActivity: AGActionBarActivity?, hotelKey: String?, pdf: String?, kind: Int){
            this.kind = kind
            target = hotelInfoInformationActivity
            data = hotelKey
            extra = pdf
    }

// Downloads the PDF into the image cache; once fully loaded the file loses its trailing "_"
private fun downloadPdf() {
val builder = StringBuilder()
builder.append(AppState.getStoragePath())
StringUtils.appendAll(builder, File.separator, "RESTImageCache", File.separator)
val fileName = StringUtils.appendAndBuild(builder, data as String?, "_")
var outputStream: OutputStream? = null
var `is`: BufferedInputStream? = null
var connection : HttpURLConnection? = null

try {
connection= URL(extra as String).openConnection() as HttpURLConnection
val length = connection!!.contentLength.toLong()
val freeSpace = AppState.getStoragePath()
val size = (File(freeSpace).freeSpace / 1048576f).toLong()
// less than 20 MB would be left after the download
if ((size - (length / 1048576f).toLong()) < 20) {
// Same low-space signal as in kind 2, sent to the information activity's handler.
if ((target as HotelInfoInformationActivity).pdfHandler != null) {
(target as HotelInfoInformationActivity).pdfHandler!!.sendEmptyMessage(4)
}
} else {
if (AppData.getInstance().getLoadedPdfProgress(data as String?) == null) {
val atomic = AtomicInteger(0)
AppData.getInstance().setLoadedPdfProgress(data as String?, atomic)
} else {
AppData.getInstance().getLoadedPdfProgress(data as String?)!!.set(0)
}
// The response is read only after the progress counter exists, since each chunk dereferences it
// with !!.
`is` = BufferedInputStream(connection!!.inputStream)
outputStream = BufferedOutputStream(FileOutputStream(fileName), 100000)
val buffer1 = ByteArray(100000)
var count: Int
var downloaded: Long = 0
while (`is`!!.read(buffer1, 0, 100000).also { count = it } >= 0) {
downloaded += count
AppData.getInstance().getLoadedPdfProgress(data as String?)!!.set(((downloaded.toDouble() / length.toDouble()) * 100).toInt())
outputStream!!.write(buffer1, 0, count)
}
}
} catch (exception: Exception) {
crashlog.FileLogger.logErrorWithThrowable("HotelInfoInformationActivity", "Exception!!!", exception)
} finally {
try {
outputStream?.close()
} catch (ignored: Exception) {
}

try {
`is`?.close()
} catch (ignored: Exception) {
}
 // Disconnect runs whether or not the transfer succeeded.
 connection?.disconnect()
val progress = AppData.getInstance().getLoadedPdfProgress(data as String?)
if (progress != null && progress.get() >= 100) {
try {
val file = File(fileName)
file.renameTo(File(fileName.substring(0, fileName.length - 1)))
val pdfCreateTimes = app.prefs.PreferenceStore.instance.getStringMap("pdfCreateTime")
// Replaces any earlier time for the same key, so a repeated download records its newest
// completion.
pdfCreateTimes.put(data as String, System.currentTimeMillis().toString() + "")
app.prefs.PreferenceStore.instance.putJsonMap(pdfCreateTimes, "pdfCreateTime")
} catch (t: Throwable) {
crashlog.FileLogger.logErrorWithThrowable("HotelInfoInformationActivity", "Exception!!!", t)
}
}
}
}

}
