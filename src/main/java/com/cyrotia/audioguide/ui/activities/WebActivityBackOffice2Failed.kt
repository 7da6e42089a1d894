/*
 * Shows a failure screen. It reveals three title blocks and the loading card and sets a fixed
 * message saying the required browser is missing. noAction does nothing, and close finishes the
 * activity.
 */
package com.cyrotia.audioguide.ui.activities

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import base.BaseActivity
import com.cyrotia.audioguide.R

class WebActivityBackOffice2Failed : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_back_office_2_failed_final)
        val titleBlock1 = findViewById<LinearLayout>(R.id.official_place_info_title_block_1)
        val titleBlock2 = findViewById<LinearLayout>(R.id.official_place_info_title_block_2)
        val titleBlock3 = findViewById<LinearLayout>(R.id.official_place_info_title_block_3)
        val messageText = findViewById<TextView>(R.id.resolved_address)
        // The jsLoading card must be in the layout, because !! throws otherwise. The title blocks
        // and the message view are optional.
        val loadingCard: CardView = findViewById<CardView>(R.id.jsLoading)!!
        if (titleBlock1 != null) {
            titleBlock1.visibility = View.VISIBLE
        }
        if (titleBlock2 != null) {
            titleBlock2.visibility = View.VISIBLE
        }
        if (titleBlock3 != null) {
            titleBlock3.visibility = View.VISIBLE
        }
        loadingCard.visibility = View.VISIBLE
        // With no message view, the screen stays as it is and no text is set.
        if (messageText == null) return
        messageText.text = "Chrome browser not found on your device. It is required for office work."
    }

    fun noAction(view: View?) {
        //do nothing
    }

    fun close(view: View?) {
        finish()
    }
}
