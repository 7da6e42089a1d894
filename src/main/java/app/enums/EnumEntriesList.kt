/*
 * Exposes an enum's constants array as a read-only indexed list; writeReplace swaps in
 * EnumEntriesSerialized so only the element class is serialized.
 */
package app.enums

import app.collect.IndexedCollection
import java.io.Serializable

class EnumEntriesList<T : Enum<T>>(val entries: Array<T>) : IndexedCollection<T>(),
    Marker, Serializable {

    private fun writeReplace(): Any = EnumEntriesSerialized(entries)

    override val size: Int get() = entries.size
    override fun contains(element: T): Boolean {
        return element.ordinal.let { it in entries.indices && entries[it] == element }
    }

    override fun get(index: Int): T {
        return entries.getOrElse(index) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
    }

    /**
     * The ordinal serves as a direct index, so lookup is constant time; a constant not stored at
     * its own ordinal returns -1, which lastIndexOf shares.
     */
    override fun indexOf(element: T): Int {
        val ordinal = element.ordinal
        return if (ordinal in entries.indices && entries[ordinal] == element) ordinal else -1
    }

    override fun lastIndexOf(element: T): Int = indexOf(element)
}
