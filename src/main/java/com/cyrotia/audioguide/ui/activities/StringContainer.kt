/*
 * An immutable holder for a list of strings, with data class equality.
 */
package com.cyrotia.audioguide.ui.activities

data class StringContainer(val values: List<String>)
