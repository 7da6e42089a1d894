package dispatch

import com.cyrotia.audioguide.ui.activities.KtTest

/** Shows [progress] in the exercise screen's text field; posted to the UI thread. */
class UiUpdateRunnable(private val progress: Int, private val kind: Int, private val owner: KtTest) : Runnable {
    override fun run() {
        owner.editText?.setText(progress.toString())
    }
}
