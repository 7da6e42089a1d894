/*
 * Holds a shared weak reference and a range check that rejects ranges outside zero to size, or
 * reversed ones.
 */
package com.cyrotia.audioguide.ui.activities.hotels

import java.lang.ref.WeakReference

abstract class CoroutineHelpers {
    companion object {
        /** The custom tabs session last handed out, if it is still alive. */
        @JvmField
        var cachedReference: WeakReference<*>? = null

        /**
         * Example with size 4: (2, 5) fails the size test first, (3, 1) passes it and fails the
         * order test, and (2, 2) is an empty range that passes.
         */
        @JvmStatic
        fun checkRangeBounds(fromIndex: Int, toIndex: Int, size: Int) {
            if (fromIndex < 0 || toIndex > size) {
                throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
            }
            if (fromIndex > toIndex) {
                throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
            }
        }
    }
}
