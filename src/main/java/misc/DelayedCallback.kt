package misc

import com.cyrotia.audioguide.ui.activities.KtTest

/** Waits [seconds] on the calling thread, then hands the seconds waited to [callback]. */
class DelayedCallback(private val seconds: Int, private val owner: KtTest, private val callback: (Any?) -> Unit) : () -> Unit {
    override fun invoke() {
        Thread.sleep(seconds * 1000L)
        callback(seconds)
    }
}
