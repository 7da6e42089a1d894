/*
 * Looks up Throwable.addSuppressed by reflection once, on first use of the object; the field stays
 * null when no method by that name takes exactly one Throwable.
 */
package app.suppressed

import java.lang.reflect.Method

object SuppressedReflection {
    @JvmField
    val addSuppressed: Method?

    init {
        val methods = Throwable::class.java.methods!!
        addSuppressed = methods.find { it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java }
        // The getSuppressed lookup result is not kept
        methods.find { it.name == "getSuppressed" }
    }
}
