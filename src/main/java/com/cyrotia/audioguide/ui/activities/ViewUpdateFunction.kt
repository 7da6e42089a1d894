/*
 * A one-argument callback. Mode 0 posts a UiUpdateRunnable with the progress as an Int to the UI
 * thread. Any other mode sets editText to the string, then starts a thread running DelayedCallback
 * with a mode-0 instance.
 */
package com.cyrotia.audioguide.ui.activities

import dispatch.UiUpdateRunnable
import misc.DelayedCallback
import kotlin.concurrent.thread

class ViewUpdateFunction(
    private val owner: KtTest,
    private val mode: Int
) : Function1<Any?, Unit> {

    override fun invoke(progress: Any?) {
        when (mode) {
            0 -> {
                owner.runOnUiThread(UiUpdateRunnable((progress as Number).toInt(), 2, owner))
            }

            else -> {
                owner.editText?.setText(progress as String)
                val invoker = ViewUpdateFunction(owner, 0)
                val task = DelayedCallback(2, owner, invoker)
                thread(block = task)
            }
        }
    }
}
