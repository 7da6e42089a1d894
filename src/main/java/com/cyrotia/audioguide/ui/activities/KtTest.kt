package com.cyrotia.audioguide.ui.activities

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.cyrotia.audioguide.R
import base.BaseActivity
import com.bumptech.glide.Glide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.concurrent.thread

/**
 * Exercise activity for collection operations, a coroutine and a background task launcher.
 */
class KtTest : BaseActivity() {

    var imageView: ImageView? = null
    var editText: EditText? = null

    val tag = "KtTest"
    val items = arrayListOf<Any>()
    private var loadJob: Job? = null

    /**
     * Runs during construction, before onCreate and setContentView: a lazy value built from a
     * callback on this screen, read as a Glide request manager (the called class is Glide's, as in
     * StartupActivity). Nothing keeps or reads it, so its body never runs and Glide is not started.
     */
    init {
        lazy { Glide.with(this) }
    }

    fun addTaskClicked(view: View) {
    }

    val sampleText = "aaa"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.test_kt3)

        imageView = findViewById(R.id.imageView)
        editText = findViewById(R.id.editText)

        // The ages total 113, so the sum check below prints false.
        val products = listOf(
            Product("qqq", 12),
            Product("yyyy", 45),
            Product("uuuu", 56)
        )

        // Map and For Each
        products.map { it.age }
            .forEach { item -> 0 }

        // Reduce
        products.map { it.age }.reduce { acc, i -> acc + i }

        // Map and For Each
        products.map { it.age }
            .forEach { item -> 0 }

        // Sum
        println(5.equals(products.sumOf { it.age }))

        // Equal
        println(products[0] == products[1])

        // FlatMap
        val f = listOf(
            StringContainer(listOf("one", "two", "three")),
            StringContainer(listOf("four", "five", "six")),
            StringContainer(listOf("seven", "eight"))
        ).flatMap { it.values }
        // Prints the eight strings in list order, from "one" to "eight".
        println(f)

        println("QWERTY 000000000000000000")

        // Uses the main dispatcher, so the block starts on the UI thread. The job is cancelled
        // when the activity is destroyed.
        loadJob = CoroutineScope(Dispatchers.Main).launch { CitiesLoadCoroutine(this@KtTest).load() }

        // arrayOfNulls gives ten null entries, so each line prints "QWERTY2 null".
        val m = arrayOfNulls<Int>(10)

        for (i in m.indices) {
            println("QWERTY2 " + m[i])
        }

        // The callback and the thread's work were compiled lambdas; their bodies are not in this
        // file.
        val callback = {}
        val th1 = thread(start = false) { callback() }
        th1.start()
    }

    override fun onDestroy() {
        loadJob?.cancel()
        super.onDestroy()
    }
}
