package app.enums

import java.io.Serializable

class EnumEntriesSerialized<E : Enum<E>>(entries: Array<E>) : Serializable {
    @Suppress("UNCHECKED_CAST")
    val entryClass: Class<E> = entries.javaClass.componentType!! as Class<E>
    /**
     * The list is rebuilt from the class's current constants, not from the serialized entries.
     */
    private fun readResolve(): Any {
        return EnumEntriesList(entryClass.enumConstants)
    }
}
