package app.tasks4

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import androidx.work.impl.background.systemalarm.ConstraintProxy
import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver
import androidx.work.t_2
import callbacks.ResultCallback
import callbacks.TaskCallable
import com.cyrotia.audioguide.data.AppData
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity
import com.cyrotia.audioguide.ui.activities.chat.DispatchRunnable
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelNotificationViewActivity
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoInformationActivity
import app.monitor.AppState
import processing.ListenerRegistry
import processing.RequestToken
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
    @JvmField
    var target: Any? = null
    @JvmField
    var data: Any? = null
    @JvmField
    var extra: Any? = null
    @JvmField
    val kind: Int

    /**
     * Task that calls the callable in [data] and posts its result to the callback in [extra]
     * through the handler in [target]; the caller sets these fields.
     */
    constructor() {
        kind = 1
    }

    /**
     * Task that hands [data] and [prefs] to [processor].
     */
    constructor(processor: ListenerRegistry, data: RequestToken?, prefs: PreferenceStore?) {
        // Fields are reused by role: data holds the processor, extra the token, and target the
        // preferences. run reads them back in that order.
        kind = 0
        this.data = processor
        extra = data
        target = prefs
    }

    /**
     * Task that updates the constraint proxy components from the intent extras and then
     * finishes the pending broadcast.
     */
    constructor(data: Intent?, target: Context?, extra: BroadcastReceiver.PendingResult?) {
        // data holds the intent, extra the context, and target the pending result. kind 4 reaches
        // the else branch in run.
        kind = 4
        this.data = data
        this.extra = target
        this.target = extra
    }

    override fun run() {
        when (kind) {
            0 -> {
                val token = extra as RequestToken?
                val prefs = target as PreferenceStore?
                val processor = data as ListenerRegistry
                processor.process(token, prefs)
            }
            1 -> {
                // A throwing callable yields a null result. The callback is still posted.
                var result: Any? = try {
                    (data as TaskCallable).call()
                } catch (e: Exception) {
                    null
                }

                // post the result to the callback on the handler's thread
                (target as Handler).post(DispatchRunnable(5, extra as ResultCallback?, result))
                return
            }
            2 -> {
                // Downloads the PDF into the image cache; once fully loaded the file loses its trailing "_"
                val builder = StringBuilder()
                builder.append(AppState.getStoragePath())
                StringUtils.appendAll(builder, File.separator, "RESTImageCache", File.separator)
                val fileName = StringUtils.appendAndBuild(builder, data as String?, "_")
                var outputStream: OutputStream? = null
                var `is`: BufferedInputStream? = null
                var conn :HttpURLConnection? = null
                try {
                    conn = URL(extra as String).openConnection() as HttpURLConnection
                    // Content length is -1 when the server omits it. The size check then only sees
                    // free space, and the percentage below stays negative, so the file is never
                    // renamed.
                    val length = conn!!.contentLength.toLong()
                    val freeSpace = AppState.getStoragePath()
                    val size = (File(freeSpace).freeSpace / 1048576f).toLong()
                    // less than 20 MB would be left after the download
                    if ((size - (length / 1048576f).toLong()) < 20) {
                        val ahia = target as HotelInfoHotelNotificationViewActivity
                        if (ahia.pdfHandler != null) {
                            // Message 4 tells the activity that space is short. No file is created
                            // in this case.
                            ahia.pdfHandler!!.sendEmptyMessage(4)
                        }
                    } else {
                        // The counter is created once per key and then overwritten on every chunk.
                        // An existing counter is reused rather than reset.
                        if (AppData.getInstance().getLoadedPdfProgress(data as String?) == null) {
                            val atomic = AtomicInteger(0)
                            AppData.getInstance().setLoadedPdfProgress(data as String?, atomic)
                        }
                        `is` = BufferedInputStream(conn!!.inputStream)
                        // The buffer size matches the 100000-byte read chunk, so each chunk is
                        // written in one pass.
                        outputStream = BufferedOutputStream(FileOutputStream(fileName), 100000)
                        val buffer1 = ByteArray(100000)
                        var count: Int
                        var downloaded: Long = 0
                        // read returns -1 only at end of stream. A zero-byte read just repeats the
                        // loop.
                        while (`is`!!.read(buffer1, 0, 100000).also { count = it } >= 0) {
                            downloaded += count
                            // This is a whole percentage of the content length: 50,000 of 200,000
                            // bytes gives 25.
                            AppData.getInstance().getLoadedPdfProgress(data as String?)!!.set(((downloaded.toDouble() / length.toDouble()) * 100).toInt())
                            outputStream!!.write(buffer1, 0, count)
                        }
                    }
                } catch (exception: Exception) {
                    // Errors are only logged, and the finally block still closes resources and
                    // checks progress.
                    crashlog.FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationViewActivity", "Exception!!!", exception)
                } finally {
                    // Each stream closes in its own try, so a failing close cannot skip the other
                    // close or the rename check.
                    try {
                        outputStream?.close()
                    } catch (ignored: Exception) {
                    }

                    try {
                        `is`?.close()
                    } catch (ignored: Exception) {
                    }
                    if (conn != null) conn!!.disconnect()
                    val progress = AppData.getInstance().getLoadedPdfProgress(data as String?)
                    // Only a read that reached the full content length turns the "_" file into the
                    // final name. Failed or short downloads keep the suffix.
                    if (progress != null && progress.get() >= 100) {
                        try {
                            val file = File(fileName)
                            // This drops the single "_" appended when building fileName. The
                            // boolean result of renameTo is ignored.
                            file.renameTo(File(fileName.substring(0, fileName.length - 1)))
                            val pdfCreateTimes = app.prefs.PreferenceStore.instance.getStringMap("pdfCreateTime")
                            // The completion time in epoch milliseconds is stored as a string
                            // under the same key used for the file name.
                            pdfCreateTimes[data as String?] = System.currentTimeMillis().toString() + ""
                            app.prefs.PreferenceStore.instance.putJsonMap(pdfCreateTimes, "pdfCreateTime")
                        } catch (t: Throwable) {
                            crashlog.FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationViewActivity", "Exception!!!", t)
                        }
                    }
                }
            }
            3 -> downloadPdf()
            else -> {
                val data = data as Intent?
                val context = extra as Context?
                val pendingResult = this.target as BroadcastReceiver.PendingResult?
                try {
                    // A missing extra reads as false, so that proxy component is disabled.
                    val isBatteryNotLowProxyEnabled = data!!.getBooleanExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", false)
                    val isBatteryChargingProxyEnabled = data.getBooleanExtra("KEY_BATTERY_CHARGING_PROXY_ENABLED", false)
                    val isStorageNotLowProxyEnabled = data.getBooleanExtra("KEY_STORAGE_NOT_LOW_PROXY_ENABLED", false)
                    val isNetworkStateProxyEnabled = data.getBooleanExtra("KEY_NETWORK_STATE_PROXY_ENABLED", false)
                    t_2.d().a(ConstraintProxyUpdateReceiver.a, "Updating proxies: (BatteryNotLowProxy (" +
                                    isBatteryNotLowProxyEnabled + "), BatteryChargingProxy (" + isBatteryChargingProxyEnabled + "), "
                                    + "StorageNotLowProxy (" + isStorageNotLowProxyEnabled + "), " + "NetworkStateProxy (" + isNetworkStateProxyEnabled + "), ")
                    ChatItem.setComponentEnabled(context, ConstraintProxy.BatteryNotLowProxy::class.java, isBatteryNotLowProxyEnabled)
                    ChatItem.setComponentEnabled(context, ConstraintProxy.BatteryChargingProxy::class.java, isBatteryChargingProxyEnabled)
                    ChatItem.setComponentEnabled(context, ConstraintProxy.StorageNotLowProxy::class.java, isStorageNotLowProxyEnabled)
                    ChatItem.setComponentEnabled(context, ConstraintProxy.NetworkStateProxy::class.java, isNetworkStateProxyEnabled)
                } finally {
                    // Finishing in finally completes the pending broadcast even when the intent is
                    // null or a component update throws.
                    pendingResult!!.finish()
                }
            }
        }
    }

    /**
     * The caller's kind picks the activity cast. 2 expects HotelInfoHotelNotificationViewActivity
     * and 3 expects HotelInfoInformationActivity in target. data holds the key used for the file
     * name, and extra holds the URL.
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
// This mirrors kind 2 but casts target to HotelInfoInformationActivity. Passing the other activity
// fails the cast, and the error is logged.
if ((target as HotelInfoInformationActivity).pdfHandler != null) {
(target as HotelInfoInformationActivity).pdfHandler!!.sendEmptyMessage(4)
}
} else {
if (AppData.getInstance().getLoadedPdfProgress(data as String?) == null) {
val atomic = AtomicInteger(0)
AppData.getInstance().setLoadedPdfProgress(data as String?, atomic)
}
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
 connection?.disconnect()
val progress = AppData.getInstance().getLoadedPdfProgress(data as String?)
if (progress != null && progress.get() >= 100) {
try {
val file = File(fileName)
file.renameTo(File(fileName.substring(0, fileName.length - 1)))
val pdfCreateTimes = app.prefs.PreferenceStore.instance.getStringMap("pdfCreateTime")
pdfCreateTimes.put(data as String?, System.currentTimeMillis().toString() + "")
app.prefs.PreferenceStore.instance.putJsonMap(pdfCreateTimes, "pdfCreateTime")
} catch (t: Throwable) {
crashlog.FileLogger.logErrorWithThrowable("HotelInfoInformationActivity", "Exception!!!", t)
}
}
}
}

}
