/*
 * Runs a mode-1 CitiesLoadTask on the IO dispatcher, interruptibly, and suspends the caller until
 * it returns.
 */
package com.cyrotia.audioguide.ui.activities

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible

class CitiesLoadCoroutine(private val owner: KtTest) {

    suspend fun load() {
        val invoker = CitiesLoadTask(owner, 1)
        runInterruptible(Dispatchers.IO, invoker)
    }
}
