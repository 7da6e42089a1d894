/*
 * Abstract RuntimeException that carries the Fragment it concerns.
 */
package app.fragment

import androidx.fragment.app.Fragment

abstract class FragmentException(val fragment: Fragment, message: String?) : RuntimeException(message)
