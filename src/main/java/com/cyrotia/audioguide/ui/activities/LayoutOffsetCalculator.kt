/*
 * Checks, after layout, whether a top bar, body and footer plus density-scaled margins overflow
 * their container. If they do, it pulls the top bar up with a negative top margin. Larger margins
 * apply when AGActionBarActivity.layoutSizeMode is above 0.
 */
package com.cyrotia.audioguide.ui.activities

import android.view.ViewGroup
import android.widget.RelativeLayout

class LayoutOffsetCalculator(
    val topBar: RelativeLayout,
    val bodyLayout: RelativeLayout,
    val footerLayout: RelativeLayout,
    val container: RelativeLayout
) : () -> Unit {

    // Moves the top bar up when the panels and their margins don't fit into the container
    override fun invoke() {
        var marginSize = (24F * AGActionBarActivity.displayMetrics.density).toInt()
        if (AGActionBarActivity.layoutSizeMode > 0) {
            marginSize = (80 * AGActionBarActivity.displayMetrics.density).toInt()
        }

        var margin1 = (24F * AGActionBarActivity.displayMetrics.density).toInt()
        if (AGActionBarActivity.layoutSizeMode > 0) {
            margin1 = (34 * AGActionBarActivity.displayMetrics.density).toInt()
        }

        val panelsHeight = topBar.height + bodyLayout.height + this.footerLayout.height

        val combinedHeight = panelsHeight + marginSize + margin1

        var margin2 = (30 * AGActionBarActivity.displayMetrics.density).toInt()
        if (AGActionBarActivity.layoutSizeMode > 0) {
            margin2 = (50 * AGActionBarActivity.displayMetrics.density).toInt()
        }
        val heightSum = combinedHeight + margin2
        // Example at density 2 and size mode 0: the margins are 48, 48 and 60 px and the panels
        // are 300 + 900 + 200 px. That makes combined 1496 and the sum 1556. In a 1500 px
        // container the top margin becomes 1500 - 1496 - 60 = -56. Heights are read at the moment
        // of invoking, so before layout they are zero and nothing moves.
        if (heightSum > this.container.height) {
            val params = this.topBar.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = this.container.height - combinedHeight - margin2
            this.topBar.layoutParams = params
        }
    }
}
